/*
 * Applies a batch of rolled_back flag changes, where each entry moves its listed row ids in one
 * table from an expected value to a next value, and returns the total number of rows changed.
 */
package net.coreprotect.consumer.process;

import java.util.List;
import java.util.Objects;

import net.coreprotect.consumer.RollbackUpdateEntry;

import org.jdbi.v3.core.Handle;

public final class RollbackUpdateProcess {
    private RollbackUpdateProcess() {
    }

    /**
     * Rows whose rolled_back no longer equals expected are left as they are and not counted, so a
     * repeated entry changes nothing. A null handle or batch throws NullPointerException, and an
     * empty batch returns 0 without using the handle.
     */
    public static int processRollbackUpdateBatch(Handle handle, List<RollbackUpdateEntry> batch) {
        Objects.requireNonNull(handle, "handle");
        Objects.requireNonNull(batch, "batch");
        if (batch.isEmpty()) return 0;

        int updated = 0;
        for (RollbackUpdateEntry entry : batch) {
            // Null entries and entries with no ids are skipped instead of issuing an update.
            if (entry == null || entry.rowIds().isEmpty()) continue;
            String sql = "UPDATE " + entry.tableName()
                    + " SET rolled_back = :next WHERE rolled_back = :expected AND id IN (<ids>)";
            updated += handle.createUpdate(sql)
                    .bind("next", entry.next())
                    .bind("expected", entry.expected())
                    .bindList("ids", entry.rowIds())
                    .execute();
        }
        return updated;
    }
}
