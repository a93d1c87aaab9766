/*
 * Static entry points that forward to PatchService; the two-argument getFirstVersion rejects a
 * null database before reading the table, while the no-argument one returns the cached value.
 */
package net.coreprotect.patch;

import java.util.Objects;

import net.coreprotect.database.CoreProtectDatabase;

public final class Patch {
    private Patch() {
    }

    public static boolean continuePatch() {
        return PatchService.continuePatch();
    }

    public static String getFirstVersion(CoreProtectDatabase database, String tablePrefix) {
        return PatchService.getFirstVersion(Objects.requireNonNull(database, "database"), tablePrefix);
    }

    public static String getFirstVersion() {
        return PatchService.getFirstVersion();
    }
}
