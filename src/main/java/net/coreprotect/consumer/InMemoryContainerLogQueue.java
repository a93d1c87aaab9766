/*
 * Keeps container-log entries in a lock-free FIFO queue with a separate atomic size counter.
 * Producers on any thread call enqueue, and the consumer thread calls drainUpTo to move up to a
 * given number of entries into its buffer.
 */
package net.coreprotect.consumer;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

public final class InMemoryContainerLogQueue implements ContainerLogQueue {

    private final ConcurrentLinkedQueue<ContainerLogEntry> queue = new ConcurrentLinkedQueue<>();
    /**
     * Tracked separately because ConcurrentLinkedQueue.size walks the whole queue; it is updated
     * after each add or poll, so it can briefly differ from the contents while calls overlap.
     */
    private final AtomicInteger size = new AtomicInteger(0);

    @Override
    public void enqueue(ContainerLogEntry entry) {
        queue.add(Objects.requireNonNull(entry, "entry"));
        size.incrementAndGet();
    }

    @Override
    public int size() {
        return size.get();
    }

    @Override
    public int drainUpTo(List<ContainerLogEntry> target, int maxEntries) {
        Objects.requireNonNull(target, "target");
        if (maxEntries <= 0) {
            return 0;
        }

        int drained = 0;
        while (drained < maxEntries) {
            ContainerLogEntry entry = queue.poll();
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
