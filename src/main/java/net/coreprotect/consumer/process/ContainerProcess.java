/*
 * Writes a batch of container log entries to the prefixed container table as a single JDBC batch
 * and returns the number of rows inserted. For each entry it first resolves user, world, material
 * and item-data ids through DatabaseMapper, and only then queues the row. Any statement reported
 * as failed makes the whole call return 0.
 */
package net.coreprotect.consumer.process;

import java.util.List;
import java.util.Objects;

import net.coreprotect.consumer.ContainerLogEntry;
import net.coreprotect.database.DatabaseMapper;

import org.jdbi.v3.core.Handle;

public final class ContainerProcess {
    private ContainerProcess() {
    }

    /**
     * A null prefix becomes the empty string, so the table is then named plain "container". An
     * empty batch returns 0 before any SQL is prepared.
     */
    public static int processContainerBatch(Handle handle, String tablePrefix, List<ContainerLogEntry> batch) {
        Objects.requireNonNull(handle, "handle");
        String prefix = Objects.requireNonNullElse(tablePrefix, "");
        Objects.requireNonNull(batch, "batch");
        if (batch.isEmpty()) {
            return 0;
        }

        // The rolled_back column is always written as the literal 0, which is why there are only
        // 14 placeholders for 15 columns.
        String sql = "INSERT INTO " + prefix + "container (time, user, wid, x, y, z, container_type, type, data, amount, itemdata, slot, context, action, rolled_back) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, 0)";
        var batchInsert = handle.prepareBatch(sql);
        for (ContainerLogEntry entry : batch) {
            int userId = DatabaseMapper.userId(handle, prefix, entry.actor());
            int worldId = DatabaseMapper.worldId(handle, prefix, entry.world());
            // A null or blank container type is looked up as the material "unknown", so a missing
            // type still resolves to a material id.
            int containerTypeId = DatabaseMapper.materialId(handle, prefix,
                    entry.containerType() == null || entry.containerType().isBlank() ? "unknown" : entry.containerType());
            int itemTypeId = DatabaseMapper.materialId(handle, prefix, entry.itemType());
            int itemDataId = DatabaseMapper.blockDataId(handle, prefix, entry.itemData());
            // The item data is bound twice: once as its resolved blockdata id, and once as the raw
            // string in the itemdata column.
            batchInsert.add(
                    DatabaseMapper.unixSeconds(entry.loggedAtUtcMillis()),
                    userId,
                    worldId,
                    entry.x(),
                    entry.y(),
                    entry.z(),
                    containerTypeId,
                    itemTypeId,
                    itemDataId,
                    entry.amount(),
                    entry.itemData(),
                    entry.slot(),
                    entry.context(),
                    DatabaseMapper.containerActionId(entry.action()));
        }

        // Summing works like this: a positive count is added as is, SUCCESS_NO_INFO counts as one
        // row, and any other negative value (such as EXECUTE_FAILED) discards the total. For
        // example, [1, -2, 1] gives 3, while [1, -3] gives 0.
        int[] results = batchInsert.execute();
        int rows = 0;
        for (int result : results) {
            if (result > 0) {
                rows += result;
            } else if (result == java.sql.Statement.SUCCESS_NO_INFO) {
                rows += 1;
            } else if (result < 0 && result != java.sql.Statement.SUCCESS_NO_INFO) {
                return 0;
            }
        }
        return rows;
    }

}
