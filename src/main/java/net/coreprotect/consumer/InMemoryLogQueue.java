/*
 * Keeps block-log entries in a lock-free FIFO queue with a separate atomic size counter. Producers
 * on any thread call enqueue, the consumer thread calls drainUpTo to take batches, and
 * snapshotInto lets Consumer copy what is still waiting.
 */
package net.coreprotect.consumer;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

public final class InMemoryLogQueue implements LogQueue {

    private final ConcurrentLinkedQueue<LogEntry> queue = new ConcurrentLinkedQueue<>();
    /**
     * Tracked separately because ConcurrentLinkedQueue.size walks the whole queue; it can briefly
     * differ from the contents while calls overlap.
     */
    private final AtomicInteger size = new AtomicInteger(0);

    @Override
    public void enqueue(LogEntry entry) {
        queue.add(Objects.requireNonNull(entry, "entry"));
        size.incrementAndGet();
    }

    @Override
    public int size() {
        return size.get();
    }

    /**
     * Copies the current entries without removing them; the copy is weakly consistent, so entries
     * added or drained during the call may or may not appear.
     */
    public void snapshotInto(List<LogEntry> target) {
        Objects.requireNonNull(target, "target");
        target.addAll(queue);
    }

    @Override
    public int drainUpTo(List<LogEntry> target, int maxEntries) {
        Objects.requireNonNull(target, "target");
        if (maxEntries <= 0) {
            return 0;
        }

        int drained = 0;
        while (drained < maxEntries) {
            LogEntry entry = queue.poll();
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
