/*
 * Defines the queue of container-log entries that Consumer enqueues into and drains in batches.
 */
package net.coreprotect.consumer;

import java.util.List;

public interface ContainerLogQueue {

    void enqueue(ContainerLogEntry entry);

    int size();

    int drainUpTo(List<ContainerLogEntry> target, int maxEntries);
}
