/*
 * Migrates the legacy log table for version 1.0-dev2. It skips when that table is absent, renames
 * it when block is absent, and otherwise copies the rows into block and drops it. The rename uses
 * different SQL for MySQL and other databases.
 */
package net.coreprotect.patch.script;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.jdbi.v3.core.Handle;

/**
 * Moves rows from the legacy log table into the block table. Every path but a failed statement
 * returns true, so a database without the legacy table passes.
 */
public final class __1_0_dev2 implements PatchScript {
    @Override
    public String version() {
        return "1.0-dev2";
    }

    @Override
    public boolean apply(Handle handle, String tablePrefix, boolean mysql, Logger logger) {
        // A null prefix means unprefixed table names.
        String prefix = tablePrefix == null ? "" : tablePrefix;
        String legacyLog = prefix + "log";
        String block = prefix + "block";
        try {
            if (!tableExists(handle, legacyLog)) {
                return true;
            }
            // With no block table yet, renaming keeps every row and id without copying them.
            if (!tableExists(handle, block)) {
                handle.execute(
                    mysql
                        ? "RENAME TABLE " + legacyLog + " TO " + block
                        : "ALTER TABLE " + legacyLog + " RENAME TO " + block
                );
                return true;
            }
            // Into an empty block table the original ids are copied; otherwise the id column is
            // not copied.
            if (countRows(handle, block) == 0L) {
                handle.execute(
                    "INSERT INTO "
                        + block
                        + " (id, time, user, wid, x, y, z, type, data, blockdata, action, rolled_back) "
                        + "SELECT id, time, user, wid, x, y, z, type, data, blockdata, action, rolled_back FROM "
                        + legacyLog
                );
            }
            else {
                handle.execute(
                    "INSERT INTO "
                        + block
                        + " (time, user, wid, x, y, z, type, data, blockdata, action, rolled_back) "
                        + "SELECT time, user, wid, x, y, z, type, data, blockdata, action, rolled_back FROM "
                        + legacyLog
                );
            }
            // Reached only after the copy succeeds; a failed statement jumps to the catch and
            // returns false, which makes PatchService roll back the whole transaction.
            handle.execute("DROP TABLE " + legacyLog);
            return true;
        }
        catch (Exception e) {
            logger.log(Level.SEVERE, "Failed to migrate " + legacyLog + " to " + block + ".", e);
            return false;
        }
    }

    /**
     * Probes with a one-row select; any exception, not only a missing table, counts as the table
     * being absent.
     */
    private static boolean tableExists(Handle handle, String tableName) {
        try {
            handle.createQuery("SELECT 1 FROM " + tableName + " LIMIT 1").mapTo(Integer.class).findFirst();
            return true;
        }
        catch (Exception ignored) {
            return false;
        }
    }

    private static long countRows(Handle handle, String tableName) {
        // one() expects exactly one row, which a COUNT(*) query without grouping returns.
        return handle.createQuery("SELECT COUNT(*) FROM " + tableName).mapTo(Long.class).one();
    }
}
