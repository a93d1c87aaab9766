/*
 * Defines the queue of block-log entries that Consumer enqueues into and drains in batches.
 */
package net.coreprotect.consumer;

import java.util.List;

public interface LogQueue {

    void enqueue(LogEntry entry);

    int size();

    int drainUpTo(List<LogEntry> target, int maxEntries);
}
