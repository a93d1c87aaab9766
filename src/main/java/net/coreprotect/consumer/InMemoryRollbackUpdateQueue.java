/*
 * Keeps rollback status updates in a lock-free FIFO queue with a separate atomic size counter.
 * Callers enqueue from any thread; the consumer drains batches with drainUpTo and enqueues failed
 * ones again.
 */
package net.coreprotect.consumer;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

public final class InMemoryRollbackUpdateQueue implements RollbackUpdateQueue {

    private final ConcurrentLinkedQueue<RollbackUpdateEntry> queue = new ConcurrentLinkedQueue<>();
    /**
     * Tracked separately because ConcurrentLinkedQueue.size walks the whole queue; it can briefly
     * differ from the contents while calls overlap.
     */
    private final AtomicInteger size = new AtomicInteger(0);

    @Override
    public void enqueue(RollbackUpdateEntry entry) {
        queue.add(Objects.requireNonNull(entry, "entry"));
        size.incrementAndGet();
    }

    @Override
    public int size() {
        return size.get();
    }

    @Override
    public int drainUpTo(List<RollbackUpdateEntry> target, int maxEntries) {
        Objects.requireNonNull(target, "target");
        if (maxEntries <= 0) {
            return 0;
        }

        int drained = 0;
        while (drained < maxEntries) {
            RollbackUpdateEntry entry = queue.poll();
            if (entry == null) {
                break;
            }
            target.add(entry);
            drained++;
        }

        if (drained > 0) {
            size.addAndGet(-drained);
        }
        return drained;
    }
}
