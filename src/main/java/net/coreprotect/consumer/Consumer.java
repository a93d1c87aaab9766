/*
 * Runs one background thread that writes queued block-log, container-log and rollback status
 * entries to the database in batched transactions. Callers on any thread add work through log,
 * logContainer and queueRollbackUpdate. Each cycle, the worker drains up to maxBatchSize entries
 * per queue, writes them, and puts failed batches back on their queues for a later cycle. On
 * SQLite, busy errors are retried with growing sleeps and the WAL is checkpointed on a timer, and
 * a lock-table row is refreshed while the loop runs. start must be called before anything is
 * written, and close stops the loop, drains what is left within a time budget and writes status 0
 * to the lock row.
 */
package net.coreprotect.consumer;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.coreprotect.config.CoreProtectConfig;
import net.coreprotect.consumer.process.ContainerProcess;
import net.coreprotect.consumer.process.RollbackUpdateProcess;
import net.coreprotect.database.CoreProtectDatabase;
import net.coreprotect.database.DatabaseMapper;
import net.coreprotect.language.Phrase;
import net.coreprotect.services.RuntimeFlags;
import net.coreprotect.util.ErrorReporter;


public final class Consumer implements AutoCloseable, Runnable {

    /**
     * While the loop runs, the lock row is rewritten at most once per 15 s; the status 0 write
     * from close bypasses this.
     */
    private static final long LOCK_UPDATE_INTERVAL_MILLIS = 15000L;
    /**
     * 15 minutes: both the shutdown drain in flushUntilEmpty and the join in close use this
     * budget.
     */
    private static final long SHUTDOWN_FLUSH_BUDGET_MILLIS = 900_000L;
    private static final long SHUTDOWN_ALERT_INTERVAL_MILLIS = 30_000L;
    /**
     * With sleepBusyBackoff, 29 sleeps happen before the 30th busy failure is final:
     * 10*(1+4+...+81) = 2,850 ms for attempts 1-9, plus 20 capped sleeps of 1,000 ms, about 22.9 s
     * in all.
     */
    private static final int SQLITE_BUSY_MAX_ATTEMPTS = 30;

    /**
     * Static, so pausing affects every Consumer in the JVM; while it is set, the loop only sleeps,
     * writing nothing and not refreshing the lock row.
     */
    private static final AtomicBoolean PAUSED = new AtomicBoolean(false);

    private final Logger logger;
    private final CoreProtectDatabase database;
    private final LogQueue queue;
    private final ContainerLogQueue containerQueue;
    private final RollbackUpdateQueue rollbackUpdateQueue;

    private final String tablePrefix;
    private final String lockTableName;
    private final int maxBatchSize;
    private final long flushIntervalMillis;
    private final long sqliteCheckpointIntervalMillis;
    private final boolean databaseLockEnabled;
    private final boolean sqlite;

    /**
     * Set by close; once true, isRunning reports false even while the thread is still draining,
     * and WAL checkpoints are skipped.
     */
    private final AtomicBoolean stopRequested = new AtomicBoolean(false);
    /**
     * Guards start so that repeated or concurrent calls create only one worker thread.
     */
    private final AtomicBoolean started = new AtomicBoolean(false);
    private volatile Thread thread;

    /**
     * Both timestamps start at 0, so the first timed check after startup acts at once.
     */
    private volatile long lastSqliteCheckpointAtMillis;
    private volatile long lastLockUpdateAtMillis;

    public Consumer(
            Logger logger,
            CoreProtectDatabase database,
            LogQueue queue,
            ContainerLogQueue containerQueue,
            RollbackUpdateQueue rollbackUpdateQueue,
            String tablePrefix,
            int maxBatchSize,
            long flushIntervalMillis,
            CoreProtectConfig config) {
        this.logger = Objects.requireNonNull(logger, "logger");
        this.database = Objects.requireNonNull(database, "database");
        this.queue = Objects.requireNonNull(queue, "queue");
        this.containerQueue = Objects.requireNonNull(containerQueue, "containerQueue");
        this.rollbackUpdateQueue = Objects.requireNonNull(rollbackUpdateQueue, "rollbackUpdateQueue");
        // Clamped: a batch size of 0 or less becomes 1, and a flush interval under 10 ms becomes
        // 10 ms.
        this.maxBatchSize = Math.max(1, maxBatchSize);
        this.flushIntervalMillis = Math.max(10L, flushIntervalMillis);

        // A null prefix becomes empty; the lock table name is the prefix followed by
        // database_lock.
        String prefix = Objects.requireNonNullElse(tablePrefix, "");
        this.tablePrefix = prefix;
        this.lockTableName = prefix + "database_lock";

        CoreProtectConfig cfg = Objects.requireNonNull(config, "config");
        // Seconds are converted to milliseconds, e.g. 300 becomes 300,000; a zero or negative
        // setting yields 0, which turns off checkpoints in maybeCheckpointSqliteWal.
        this.sqliteCheckpointIntervalMillis = Math.max(0L, cfg.sqliteCheckpointIntervalSeconds() * 1000L);
        this.databaseLockEnabled = cfg.databaseLockEnabled();
        // Any setup not using MySQL counts as SQLite, which turns on busy detection and WAL
        // checkpoints.
        this.sqlite = !cfg.useMysql();
        // Pushes the lock setting into DatabaseMapper's static state at construction, before start
        // is called.
        DatabaseMapper.setDatabaseLockEnabled(this.databaseLockEnabled);
    }

    public void start() {
        if (!started.compareAndSet(false, true)) {
            return;
        }

        // Daemon, so the JVM can exit without waiting for it; an orderly drain depends on close
        // being called.
        Thread t = new Thread(this, "CoreProtect-Consumer");
        t.setDaemon(true);
        t.setUncaughtExceptionHandler((thread, throwable) -> logger.log(
                Level.SEVERE,
                "CoreProtect consumer thread stopped unexpectedly.",
                throwable));
        // Published through the volatile field before the thread starts, so close and isRunning
        // can see it.
        this.thread = t;
        t.start();
    }

    public void log(LogEntry entry) {
        queue.enqueue(entry);
    }

    public void logContainer(ContainerLogEntry entry) {
        containerQueue.enqueue(entry);
    }

    /**
     * Blank table names or empty id lists do nothing and get an already-completed future.
     * Otherwise the returned future completes only after the worker commits the batch holding this
     * entry; while flushes keep failing, it stays pending because the entry is only requeued.
     */
    public CompletableFuture<Void> queueRollbackUpdate(String tableName, List<Long> rowIds, int expected, int next) {
        if (tableName == null || tableName.isBlank() || rowIds == null || rowIds.isEmpty()) {
            return CompletableFuture.completedFuture(null);
        }

        RollbackUpdateEntry entry = new RollbackUpdateEntry(tableName, rowIds, expected, next);
        rollbackUpdateQueue.enqueue(entry);
        return entry.completion();
    }

    public static void setPaused(boolean paused) {
        PAUSED.set(paused);
    }

    public static boolean isPaused() {
        return PAUSED.get();
    }

    /**
     * Counts only queued entries: a batch drained for an in-progress flush is left out until it is
     * requeued, so the value can dip and rise again during a failing flush.
     */
    public int pending() {
        return queue.size() + containerQueue.size() + rollbackUpdateQueue.size();
    }

    public boolean isRunning() {
        Thread active = thread;
        // False once close has been called, even if the worker is still draining.
        return active != null && active.isAlive() && !stopRequested.get();
    }

    /**
     * Only an InMemoryLogQueue can be copied; other LogQueue types give an empty list. Container
     * entries, rollback entries and any batch in mid-flush are left out.
     */
    public List<LogEntry> pendingLogEntries() {
        if (queue instanceof InMemoryLogQueue inMemory) {
            List<LogEntry> snapshot = new ArrayList<>();
            inMemory.snapshotInto(snapshot);
            return snapshot;
        }
        return List.of();
    }

    @Override
    public void run() {
        // Buffers are reused across cycles; each flush method clears them first.
        List<LogEntry> buffer = new ArrayList<>(maxBatchSize);
        List<ContainerLogEntry> containerBuffer = new ArrayList<>(maxBatchSize);
        List<RollbackUpdateEntry> rollbackBuffer = new ArrayList<>(maxBatchSize);

        while (!stopRequested.get()) {
            try {
                // While paused nothing is drained, so entries build up in the queues.
                if (PAUSED.get()) {
                    Thread.sleep(flushIntervalMillis);
                    continue;
                }

                flushDataOnce(buffer, containerBuffer);
                flushRollbackUpdatesOnce(rollbackBuffer);
                maybeUpdateDatabaseLock(1);
                Thread.sleep(flushIntervalMillis);
            } catch (InterruptedException ignored) {
                if (stopRequested.get()) {
                    break;
                }
                Thread.currentThread().interrupt();
            }
        }

        // Reached after a stop request, so the remaining work is drained here on the worker
        // thread.
        flushUntilEmpty(buffer, containerBuffer, rollbackBuffer);
    }

    /**
     * Drains the queues after a stop request for at most 15 minutes. A productive pass loops at
     * once, and an empty pass sleeps 250 ms. The pending count is logged every 30 s. The drain
     * gives up early when the database is flagged unreachable and at least 300,000 ms (5 minutes)
     * have passed since it began; for example, a database that stays down stops the drain at the
     * first check after 5 minutes, with its entries still queued.
     */
    private void flushUntilEmpty(
            List<LogEntry> buffer, List<ContainerLogEntry> containerBuffer, List<RollbackUpdateEntry> rollbackBuffer) {
        long deadline = System.currentTimeMillis() + SHUTDOWN_FLUSH_BUDGET_MILLIS;
        long nextAlertAt = System.currentTimeMillis() + SHUTDOWN_ALERT_INTERVAL_MILLIS;
        long shutdownStartedAt = System.currentTimeMillis();
        while (pending() > 0 && System.currentTimeMillis() < deadline) {
            long now = System.currentTimeMillis();
            if (!RuntimeFlags.isDatabaseReachable() && (now - shutdownStartedAt >= 300000L)) {
                // Database has been unreachable for too long; stop trying.
                logger.severe(Phrase.build(Phrase.DATABASE_UNREACHABLE));
                break;
            }
            if (now >= nextAlertAt) {
                logger.info(Phrase.build(Phrase.LOGGING_ITEMS, String.format("%,d", pending())));
                nextAlertAt = now + SHUTDOWN_ALERT_INTERVAL_MILLIS;
            }

            int rows = flushDataOnce(buffer, containerBuffer);
            int rollbackRows = flushRollbackUpdatesOnce(rollbackBuffer);
            // Progress means more may be waiting, so the sleep is skipped.
            if (rows > 0 || rollbackRows > 0) {
                continue;
            }

            // Nothing was written although entries are pending, for example after a failed flush
            // requeued them; pause before the next try.
            try {
                Thread.sleep(250L);
            } catch (InterruptedException ignored) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        // Skipped when the database is flagged unreachable, so that case does not log the
        // time-limit message.
        if (pending() > 0 && RuntimeFlags.isDatabaseReachable()) {
            logger.severe(Phrase.build(Phrase.LOGGING_TIME_LIMIT));
        }
    }

    /**
     * Writes up to maxBatchSize log entries and up to maxBatchSize container entries in a single
     * transaction, so both commit together or both roll back and are requeued. Returns the
     * processed row count, or 0 when nothing was drained or the write failed. SQLite busy errors
     * retry the same batch with backoff, and other errors mark the database unreachable.
     */
    private int flushDataOnce(List<LogEntry> buffer, List<ContainerLogEntry> containerBuffer) {
        buffer.clear();
        containerBuffer.clear();

        int logDrained = queue.drainUpTo(buffer, maxBatchSize);
        int containerDrained = containerQueue.drainUpTo(containerBuffer, maxBatchSize);
        int drained = logDrained + containerDrained;
        if (drained <= 0) {
            return 0;
        }

        int attempt = 1;
        while (attempt <= SQLITE_BUSY_MAX_ATTEMPTS) {
            try {
                int rows = database.jdbi().inTransaction(handle -> {
                    int processed = 0;
                    if (!buffer.isEmpty()) {
                        processed += net.coreprotect.consumer.process.Process.processLogBatch(handle, tablePrefix, buffer);
                    }
                    if (!containerBuffer.isEmpty()) {
                        processed += ContainerProcess.processContainerBatch(handle, tablePrefix, containerBuffer);
                    }
                    return processed;
                });
                // A batch that drained entries but reports 0 rows still counts as committed: it is
                // warned about, not requeued.
                if (rows <= 0) {
                    logger.log(
                            Level.WARNING,
                            "CoreProtect consumer flushed a batch but inserted 0 rows (drained=" + drained
                                    + ", log=" + logDrained + ", container=" + containerDrained
                                    + ").");
                }

                // The checkpoint and the reachable flag are updated only after a successful
                // commit.
                maybeCheckpointSqliteWal();
                RuntimeFlags.setDatabaseReachable(true);
                return rows;
            } catch (Exception e) {
                ErrorReporter.report(e, false);

                // The 30th busy failure falls through to the give-up path below; on that path a
                // busy error leaves the reachable flag unchanged.
                if (isSqliteBusy(e) && attempt < SQLITE_BUSY_MAX_ATTEMPTS) {
                    sleepBusyBackoff(attempt);
                    attempt++;
                    continue;
                }

                // Hard failure or retry budget exhausted. Put the work back and stop blocking.
                if (!isSqliteBusy(e)) {
                    RuntimeFlags.setDatabaseReachable(false);
                }
                // Requeued entries go to the tail, behind anything enqueued in the meantime, so
                // after a failure the write order can differ from the enqueue order.
                requeue(buffer, containerBuffer);
                logFlushError(drained, logDrained, containerDrained, e);
                return 0;
            }
        }

        requeue(buffer, containerBuffer);
        RuntimeFlags.setDatabaseReachable(false);
        logger.log(
                Level.SEVERE,
                "CoreProtect consumer exceeded SQLite busy retry budget while flushing (drained=" + drained
                        + ", log=" + logDrained + ", container=" + containerDrained + ").");
        return 0;
    }

    /**
     * Uses the same retry and requeue scheme as flushDataOnce for rollback status updates, in its
     * own transaction. Futures are completed here only after the transaction commits, so a waiter
     * does not resume before the rows are updated.
     */
    private int flushRollbackUpdatesOnce(List<RollbackUpdateEntry> buffer) {
        buffer.clear();

        int drained = rollbackUpdateQueue.drainUpTo(buffer, maxBatchSize);
        if (drained <= 0) {
            return 0;
        }

        int attempt = 1;
        while (attempt <= SQLITE_BUSY_MAX_ATTEMPTS) {
            try {
                int rows = database.jdbi().inTransaction(handle -> {
                    return RollbackUpdateProcess.processRollbackUpdateBatch(handle, buffer);
                });

                for (RollbackUpdateEntry entry : buffer) {
                    entry.complete();
                }

                maybeCheckpointSqliteWal();
                RuntimeFlags.setDatabaseReachable(true);
                return rows;
            } catch (Exception e) {
                ErrorReporter.report(e, false);

                if (isSqliteBusy(e) && attempt < SQLITE_BUSY_MAX_ATTEMPTS) {
                    sleepBusyBackoff(attempt);
                    attempt++;
                    continue;
                }

                if (!isSqliteBusy(e)) {
                    RuntimeFlags.setDatabaseReachable(false);
                }
                // Failed entries go back to the tail of the queue with their futures still
                // pending.
                requeueRollbackUpdates(buffer);
                logger.log(Level.SEVERE, "CoreProtect consumer failed to flush " + drained + " rollback update entries (will retry).", e);
                e.printStackTrace();
                return 0;
            }
        }

        requeueRollbackUpdates(buffer);
        logger.log(
                Level.SEVERE,
                "CoreProtect consumer exceeded SQLite busy retry budget while flushing rollback updates (drained=" + drained + ").");
        return 0;
    }

    private void requeueRollbackUpdates(List<RollbackUpdateEntry> entries) {
        for (RollbackUpdateEntry entry : entries) {
            rollbackUpdateQueue.enqueue(entry);
        }
    }

    /**
     * Appends each entry back onto its source queue, keeping their relative order.
     */
    private void requeue(List<LogEntry> entries, List<ContainerLogEntry> containerEntries) {
        for (LogEntry entry : entries) {
            queue.enqueue(entry);
        }
        for (ContainerLogEntry entry : containerEntries) {
            containerQueue.enqueue(entry);
        }
    }

    private void logFlushError(int drained, int logDrained, int containerDrained, Exception e) {
        // Don't crash the plugin; keep the entries queued and try again.
        logger.log(
                Level.SEVERE,
                "CoreProtect consumer failed to flush " + drained + " data entries (log=" + logDrained
                        + ", container=" + containerDrained + "; will retry).",
                e);
        e.printStackTrace();
    }

    private void maybeCheckpointSqliteWal() {
        if (sqliteCheckpointIntervalMillis <= 0) {
            return;
        }

        if (!sqlite) {
            return;
        }

        long now = System.currentTimeMillis();
        long last = lastSqliteCheckpointAtMillis;
        if (now - last < sqliteCheckpointIntervalMillis) {
            return;
        }

        lastSqliteCheckpointAtMillis = now;

        int attempt = 1;
        while (attempt <= SQLITE_BUSY_MAX_ATTEMPTS && !stopRequested.get()) {
            try {
                database.jdbi().useHandle(handle -> handle.execute("PRAGMA wal_checkpoint(TRUNCATE)"));
                return;
            } catch (Exception e) {
                ErrorReporter.report(e, false);
                if (isSqliteBusy(e) && attempt < SQLITE_BUSY_MAX_ATTEMPTS) {
                    sleepBusyBackoff(attempt);
                    attempt++;
                    continue;
                }

                logger.log(Level.SEVERE, "CoreProtect failed to checkpoint SQLite WAL.", e);
                e.printStackTrace();
                return;
            }
        }
    }

    /**
     * Writes the status and the current Unix time in seconds (e.g. 90,500 ms gives 90) to row id 1
     * of the lock table. Nonzero statuses are throttled to one write per 15 s, while status 0 from
     * close always writes. Failures are logged and swallowed, so they neither stop the loop nor
     * requeue anything.
     */
    private void maybeUpdateDatabaseLock(int status) {
        if (!databaseLockEnabled) {
            return;
        }

        long now = System.currentTimeMillis();
        long last = lastLockUpdateAtMillis;
        if (status != 0 && now - last < LOCK_UPDATE_INTERVAL_MILLIS) {
            return;
        }

        lastLockUpdateAtMillis = now;

        long unixSeconds = now / 1000L;
        try {
            database.jdbi().useHandle(handle -> handle
                    .createUpdate("UPDATE " + lockTableName + " SET status = :status, time = :time WHERE id = 1")
                    .bind("status", status)
                    .bind("time", unixSeconds)
                    .execute());
        } catch (Exception e) {
            ErrorReporter.report(e, false);
            logger.log(Level.SEVERE, "CoreProtect failed to update database lock table.", e);
            e.printStackTrace();
        }
    }

    /**
     * Applies only on SQLite: walks the exception and its causes and treats any message containing
     * busy or database is locked, ignoring case, as a busy error. A wrapped cause still counts;
     * under MySQL every error takes the hard-failure path.
     */
    private boolean isSqliteBusy(Exception e) {
        if (!sqlite) {
            return false;
        }

        for (Throwable t = e; t != null; t = t.getCause()) {
            String message = t.getMessage();
            if (message == null) {
                continue;
            }
            String m = message.toLowerCase();
            if (m.contains("sqlite_busy")
                    || m.contains("database is locked")
                    || m.contains("database is busy")
                    || m.contains("busy")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Quadratic backoff capped at 1 s: attempt 1 sleeps 10 ms, attempt 3 sleeps 90 ms, and attempt
     * 10 and later sleep 1,000 ms. An interrupt ends the sleep and restores the flag, after which
     * later sleeps in the same retry loop return at once.
     */
    private static void sleepBusyBackoff(int attempt) {
        long sleepMillis = Math.min(1000L, 10L * ((long) attempt * (long) attempt));
        try {
            Thread.sleep(sleepMillis);
        } catch (InterruptedException ignored) {
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public void close() {
        int initialPending = pending();
        if (initialPending > 0) {
            logger.info(Phrase.build(Phrase.FINISHING_LOGGING));
        }
        stopRequested.set(true);

        Thread t = thread;
        if (t != null) {
            // The interrupt breaks the worker out of its sleep, so the drain starts without
            // waiting out flushIntervalMillis.
            t.interrupt();
            try {
                t.join(SHUTDOWN_FLUSH_BUDGET_MILLIS);
            } catch (InterruptedException ignored) {
                Thread.currentThread().interrupt();
            }
        }

        try {
            // Status 0 bypasses the 15 s throttle. This also runs when the join timed out and the
            // worker may still be writing.
            maybeUpdateDatabaseLock(0);
        } catch (Exception e) {
            ErrorReporter.report(e, false);
            // already logged inside maybeUpdateDatabaseLock
        }

        // Entries still queued at this point were not written.
        int remaining = pending();
        if (remaining > 0) {
            logger.log(
                    Level.SEVERE,
                    "CoreProtect consumer stopped with " + remaining + " pending entries that were not flushed.");
        }
    }
}
