/*
 * Holds two process-wide volatile flags, server running and database reachable, that any thread
 * can read or set; both start as true until a setter changes them.
 */
package net.coreprotect.services;

public final class RuntimeFlags {

    private static volatile boolean serverRunning = true;
    private static volatile boolean databaseReachable = true;

    private RuntimeFlags() {
    }

    public static boolean isServerRunning() {
        return serverRunning;
    }

    public static void setServerRunning(boolean running) {
        serverRunning = running;
    }

    public static boolean isDatabaseReachable() {
        return databaseReachable;
    }

    public static void setDatabaseReachable(boolean reachable) {
        databaseReachable = reachable;
    }
}
