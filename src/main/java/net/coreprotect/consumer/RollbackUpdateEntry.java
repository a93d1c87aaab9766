/*
 * Carries one rollback status update for a set of row ids in a named table, with expected and next
 * values and a future that the consumer completes once the batch holding it commits.
 */
package net.coreprotect.consumer;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;

public final class RollbackUpdateEntry {

    private final String tableName;
    private final List<Long> rowIds;
    private final int expected;
    private final int next;
    private final CompletableFuture<Void> completion = new CompletableFuture<>();

    public RollbackUpdateEntry(String tableName, List<Long> rowIds, int expected, int next) {
        this.tableName = Objects.requireNonNull(tableName, "tableName");
        // Stores an unmodifiable copy, so later changes to the caller's list do not reach the
        // queued update; List.copyOf also rejects null ids.
        this.rowIds = List.copyOf(Objects.requireNonNull(rowIds, "rowIds"));
        this.expected = expected;
        this.next = next;
    }

    public String tableName() {
        return tableName;
    }

    public List<Long> rowIds() {
        return rowIds;
    }

    public int expected() {
        return expected;
    }

    public int next() {
        return next;
    }

    public CompletableFuture<Void> completion() {
        return completion;
    }

    /**
     * Only code in this package can call this; it completes the future with null.
     */
    void complete() {
        completion.complete(null);
    }
}
