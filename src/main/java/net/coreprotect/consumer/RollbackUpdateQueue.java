/*
 * Defines the queue of rollback status updates that Consumer enqueues into, drains in batches and
 * refills after failed writes.
 */
package net.coreprotect.consumer;

import java.util.List;

public interface RollbackUpdateQueue {

    void enqueue(RollbackUpdateEntry entry);

    int size();

    int drainUpTo(List<RollbackUpdateEntry> target, int maxEntries);
}
