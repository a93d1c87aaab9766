/*
 * Process-wide flags recording whether a converter, purge or migration is running, set and read
 * statically from any thread. Each flag is volatile, so a change is visible to other threads at
 * once. blocksCommandQueue is true while any of the three is set; isUpgradeInProgress reflects
 * only the converter flag.
 */
package net.coreprotect.services;

public final class CommandBusyState {

    private static volatile boolean converterRunning;
    private static volatile boolean purgeRunning;
    private static volatile boolean migrationRunning;

    private CommandBusyState() {
    }

    public static boolean isConverterRunning() {
        return converterRunning;
    }

    public static void setConverterRunning(boolean running) {
        converterRunning = running;
    }

    public static boolean isPurgeRunning() {
        return purgeRunning;
    }

    public static void setPurgeRunning(boolean running) {
        purgeRunning = running;
    }

    public static boolean isMigrationRunning() {
        return migrationRunning;
    }

    public static void setMigrationRunning(boolean running) {
        migrationRunning = running;
    }

    public static boolean isUpgradeInProgress() {
        return converterRunning;
    }

    public static boolean blocksCommandQueue() {
        return converterRunning || purgeRunning || migrationRunning;
    }
}
