/*
 * Copies every CoreProtect table from the active database to the opposite engine (SQLite to MySQL
 * or the reverse), checks the copy, then switches the running plugin over to it. execute validates
 * the request and claims the static RUNNING flag, then hands off to migrate on a background
 * thread. migrate bootstraps the target, drains and pauses the consumer, and builds a TablePlan
 * per table. Each plan is copied either in key-range chunks on a thread pool or as one ordered
 * scan, with adaptive batch sizes and retries. It then compares row counts and id/time bounds per
 * table before reloading, and its finally block always releases the pause and the RUNNING and busy
 * flags.
 */
package net.coreprotect.command;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLTransientException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;

import net.coreprotect.CoreProtect;
import net.coreprotect.config.ConfigService;
import net.coreprotect.config.CoreProtectConfig;
import net.coreprotect.consumer.Consumer;
import net.coreprotect.database.CoreProtectDatabase;
import net.coreprotect.database.DatabaseBootstrap;
import net.coreprotect.language.Phrase;
import net.coreprotect.message.Messages;
import net.coreprotect.platform.PlatformSender;
import net.coreprotect.services.CommandBusyState;
import net.coreprotect.services.CoreProtectRuntime;
import net.coreprotect.services.DonationKeyService;
import net.coreprotect.util.ErrorReporter;

/**
 * Stateless apart from the RUNNING flag, so all helpers are static and pass connections, plans and
 * progress objects explicitly.
 */
public final class MigrateDatabaseSubcommand implements Subcommand {

    /**
     * Starting rows per insert batch; BatchState adjusts it between MIN_BATCH_SIZE and
     * MAX_BATCH_SIZE as batches succeed, run slowly or fail.
     */
    private static final int INITIAL_BATCH_SIZE = 1_000;

    private static final int MIN_BATCH_SIZE = 250;

    private static final int MAX_BATCH_SIZE = 10_000;

    /**
     * Attempts per batch in flushBatch, counting the first one; only transient failures are
     * retried.
     */
    private static final int MAX_BATCH_RETRIES = 5;

    /**
     * Rows each parallel chunk aims for; chunkRanges turns this into a key span using the table's
     * id density, and a table over ten million rows may be split into rows/100,000 chunks.
     */
    private static final int PARALLEL_CHUNK_TARGET_ROWS = 100_000;

    /**
     * How long waitForConsumerDrain waits for queued consumer rows before the migration is
     * aborted.
     */
    private static final long DRAIN_TIMEOUT_MILLIS = 60_000L;

    /**
     * Minimum gap between overall progress lines printed by MigrationProgress.addRows.
     */
    private static final long PROGRESS_INTERVAL_MILLIS = 10_000L;

    /**
     * 1,800,000 ms is 30 minutes; copyTableParallel prints a heartbeat after that long without a
     * finished chunk or an earlier heartbeat.
     */
    private static final long STALL_WARNING_MILLIS = 1_800_000L;

    /**
     * Process-wide guard so only one migration runs at a time; set in execute by compare-and-set
     * and cleared only in migrate's finally block.
     */
    private static final AtomicBoolean RUNNING = new AtomicBoolean(false);

    /**
     * Unprefixed table names, copied and verified in this order; isTargetEmpty ignores the version
     * entry when deciding whether the target already holds data.
     */
    private static final List<String> TABLES = List.of("user", "username_log", "world", "type_map", "data_map", "block",

            "container", "item", "chat", "command", "session", "sign", "version");

    @Override

    public String name() {

        return "migrate-db";

    }

    /**
     * Always true; the console-only, donation-key and readiness checks are done inside execute so
     * the sender gets a specific message.
     */
    @Override

    public boolean canUse(PlatformSender sender, List<String> args) {

        return true;

    }

    /**
     * Runs a chain of guards, each replying and returning early, then starts migrate
     * asynchronously. For example "/co migrate-db mysql" on a server already using MySQL stops at
     * the already-using check.
     */
    @Override

    public void execute(PlatformSender sender, String label, List<String> args) {

        Objects.requireNonNull(sender, "sender");

        CoreProtect plugin = CoreProtect.getInstance();

        CoreProtectRuntime runtime = plugin == null ? null : plugin.runtime();

        CoreProtectConfig sourceConfig = runtime == null ? null : runtime.config();

        CoreProtectDatabase sourceDatabase = runtime == null ? null : runtime.database();

        // All four runtime pieces are needed later, so any missing one ends the command before any
        // state is changed.
        if (plugin == null || runtime == null || sourceConfig == null || sourceDatabase == null) {

            sender.sendMessage(Messages.coreNotReady());

            return;

        }

        if (sender.isPlayer()) {

            sender.sendMessage(Messages.prefixed("This command can only be executed from the server console."));

            return;

        }

        // A null support id means no verified key, so the migration is refused.
        if (DonationKeyService.verifiedSupportId() == null) {

            sender.sendMessage(Messages.prefixed(Phrase.DONATION_KEY_REQUIRED));

            return;

        }

        MigrationTarget target = parseTarget(args);

        if (target == null) {

            sender.sendMessage(Messages.prefixed(Phrase.MISSING_PARAMETERS, "/co migrate-db <mysql|sqlite>"));

            return;

        }

        // Refuses a migration to the engine the live config already uses.
        if (sourceConfig.useMysql() == target.mysql()) {

            sender.sendMessage(Messages.prefixed("CoreProtect is already using " + target.displayName() + "."));

            return;

        }

        // Consumer.isPaused() is checked first so a paused consumer short-circuits before RUNNING
        // is claimed; the compare-and-set then lets exactly one caller proceed.
        if (Consumer.isPaused() || !RUNNING.compareAndSet(false, true)) {

            sender.sendMessage(Messages.prefixed(Phrase.DATABASE_BUSY));

            return;

        }

        // Marks the shared busy state so other commands can see a migration is running; migrate
        // clears it in its finally block.
        CommandBusyState.setMigrationRunning(true);

        sender.sendMessage(Messages.prefixed("Database migration to " + target.displayName() + " started."));

        // runAsync uses the common fork-join pool; migrate catches its own exceptions, so the
        // returned future is not observed.
        CompletableFuture.runAsync(() -> migrate(plugin, runtime, sourceConfig, sourceDatabase, target, sender));

    }

    @Override

    public List<String> tabComplete(PlatformSender sender, String label, List<String> args) {

        // Only the first argument is completed; "sqlite3" is accepted by parseTarget but not
        // offered here.
        if (args.size() != 1) {

            return List.of();

        }

        String prefix = args.get(0).toLowerCase(Locale.ROOT);

        return List.of("mysql", "sqlite").stream()

                .filter(value -> value.startsWith(prefix))

                .toList();

    }

    // Package-visible so a test can run the copy that follows the donation-key check.
    static void migrate(CoreProtect plugin, CoreProtectRuntime runtime, CoreProtectConfig sourceConfig,

            CoreProtectDatabase sourceDatabase, MigrationTarget target, PlatformSender sender) {

        // Tracks whether Consumer.setPaused(true) ran, so the finally block only unpauses what
        // this call paused and only prints the cleanup line after copying began.
        boolean pauseApplied = false;

        CoreProtectDatabase targetDatabase = null;

        // Every early return and exception path falls through to the finally block, which closes
        // the target and releases RUNNING and the busy flag.
        try {

            // Reads config.yml afresh from disk rather than using the live config, so the
            // operator's edited use-mysql value decides the target connection settings.
            CoreProtectConfig targetConfig = ConfigService.loadOrCreate(plugin.getDataFolder());

            // The on-disk config must already name the target engine; otherwise the reload at the
            // end would reopen the old database.
            if (targetConfig.useMysql() != target.mysql()) {

                sender.sendMessage(Messages.prefixed("Update config.yml so use-mysql is set to " + target.mysql() + " before running migration."));

                return;

            }

            String sourceDisplay = sourceConfig.useMysql() ? "MySQL" : "SQLite";

            String targetDisplay = target.mysql() ? "MySQL" : "SQLite";

            sender.sendMessage(Messages.prefixed("Starting database migration from " + sourceDisplay + " to " + targetDisplay + "."));

            sender.sendMessage(Messages.prefixed("Please do not restart your server until this process completes."));

            sender.sendMessage(Messages.prefixed("Initializing target database structure..."));

            // Creates the target connection pool and its schema; from here targetDatabase must be
            // closed, which the finally block does if it is still non-null.
            targetDatabase = DatabaseBootstrap.bootstrap(targetConfig);

            // Guards against the bootstrap yielding the same engine as the active database, which
            // would copy a database onto itself.
            if (targetDatabase.isMysql() == sourceDatabase.isMysql()) {

                sender.sendMessage(Messages.prefixed("Migration target matches the active database."));

                return;

            }

            // Any row in a non-version table aborts, so rows are never appended to existing data.
            if (!isTargetEmpty(targetDatabase, targetConfig.tablePrefixEffective())) {

                sender.sendMessage(Messages.prefixed("Migration target database is not empty. Please wipe the target database before retrying."));

                return;

            }

            sender.sendMessage(Messages.prefixed("Source prefix: " + sourceConfig.tablePrefixEffective() + ", Target prefix: " + targetConfig.tablePrefixEffective()));

            // Waits for queued writes to reach the source before pausing the consumer, so the copy
            // includes them; a timeout throws and is reported as a failed migration.
            waitForConsumerDrain(runtime);

            // The consumer stays paused from here until the finally block, keeping the source
            // unchanged while it is read and verified.
            Consumer.setPaused(true);

            pauseApplied = true;

            sendMigrationBanner(sender, sourceDisplay, targetDisplay, canCopyParallel(sourceDatabase, targetDatabase));

            // Copies all tables; a SQLException here skips verification and the reload.
            MigrationCopyResult result = copyDatabase(sourceDatabase, sourceConfig.tablePrefixEffective(), targetDatabase, targetConfig.tablePrefixEffective(), sender);

            // Throws on the first table whose counts or bounds differ, which sends control to the
            // generic catch so the runtime is never switched to a mismatched copy.
            verifyDatabase(sourceDatabase, sourceConfig.tablePrefixEffective(), targetDatabase, targetConfig.tablePrefixEffective(), sender);

            // The target pool is closed and nulled before the reload so the reload opens its own
            // connections and closeQuietly in finally has nothing left to close.
            targetDatabase.close();

            targetDatabase = null;

            // join blocks this background thread until the runtime has reopened with the migrated
            // database.
            CoreProtectRuntime.ReloadResult reload = runtime.reloadAfterMigrationAsync().join();

            // Rows are already copied at this point, so the message reports the count instead of a
            // plain failure.
            if (reload != CoreProtectRuntime.ReloadResult.SUCCESS) {

                sender.sendMessage(Messages.prefixed("Database migration copied " + String.format(Locale.ROOT, "%,d", result.rows()) + " rows, but CoreProtect failed to switch databases."));

                return;

            }

            sendMigrationSummary(sender, result);

        } catch (InterruptedException exception) {

            // Restores the interrupt flag that Thread.sleep or the executor cleared, so code later
            // on this thread can still see it.
            Thread.currentThread().interrupt();

            sender.sendMessage(Messages.prefixed("Database migration failed."));

            if (plugin.getCoreProtectLogger() != null) {

                plugin.getCoreProtectLogger().log(Level.SEVERE, "CoreProtect database migration was interrupted.", exception);

            }

        } catch (Exception exception) {

            // Any other failure, including a verification mismatch or drain timeout, is reported
            // and logged the same way.
            ErrorReporter.report(exception, false);

            sender.sendMessage(Messages.prefixed("Database migration failed."));

            if (plugin.getCoreProtectLogger() != null) {

                plugin.getCoreProtectLogger().log(Level.SEVERE, "CoreProtect database migration failed.", exception);

            }

        } finally {

            if (pauseApplied) {

                sender.sendMessage(Messages.prefixed("Cleaning up database resources..."));

            }

            // Null after a successful run because the pool was already closed before the reload.
            closeQuietly(targetDatabase);

            // Unpauses only if this run paused it, so a failure before the pause leaves the
            // consumer as it was.
            if (pauseApplied) {

                Consumer.setPaused(false);

            }

            RUNNING.set(false);

            CommandBusyState.setMigrationRunning(false);

        }

    }

    /**
     * Builds the table plans, sums their row counts for overall progress, picks the parallel or
     * sequential strategy once, and returns the rows counted in the target with total elapsed
     * time.
     */
    private static MigrationCopyResult copyDatabase(CoreProtectDatabase sourceDatabase, String sourcePrefix,

            CoreProtectDatabase targetDatabase, String targetPrefix, PlatformSender sender) throws SQLException, InterruptedException {

        long started = System.currentTimeMillis();

        List<TablePlan> plans = tablePlans(sourceDatabase, sourcePrefix, targetDatabase, targetPrefix);

        long totalRows = plans.stream().mapToLong(TablePlan::rows).sum();

        MigrationProgress progress = new MigrationProgress(totalRows);

        // Decided once for the whole run; copyTables still falls back to sequential per table when
        // a plan cannot be chunked or a parallel copy comes up short.
        boolean parallel = canCopyParallel(sourceDatabase, targetDatabase);

        sender.sendMessage(Messages.prefixed("Prepared " + String.format(Locale.ROOT, "%,d", totalRows)

                + " rows for " + (parallel ? "parallel" : "sequential") + " migration."));

        if (parallel) {

            sender.sendMessage(Messages.prefixed("Using parallel migration with " + optimalThreadCount() + " threads."));

        }

        long copied = copyTables(sourceDatabase, targetDatabase, plans, progress, parallel, sender);

        return new MigrationCopyResult(copied, System.currentTimeMillis() - started);

    }

    private static void sendMigrationBanner(PlatformSender sender, String sourceDisplay, String targetDisplay, boolean parallel) {

        String banner = "=".repeat(60);

        sender.sendMessage(Messages.prefixed(banner));

        sender.sendMessage("§x§3§1§b§0§e§8CoreProtect §e- §lSTARTING DATABASE MIGRATION");

        sender.sendMessage(Messages.prefixed("From: §e" + sourceDisplay + "§f -> To: §e" + targetDisplay));

        sender.sendMessage(Messages.prefixed(parallel

                ? "Using parallel processing with " + optimalThreadCount() + " threads"

                : "Using single-threaded sequential processing"));

        sender.sendMessage(Messages.prefixed("§cDO NOT RESTART YOUR SERVER UNTIL COMPLETE"));

        sender.sendMessage(Messages.prefixed(banner));

    }

    /**
     * Prints the final banner; its fixed verification line is only reached after verifyDatabase
     * has returned without throwing.
     */
    private static void sendMigrationSummary(PlatformSender sender, MigrationCopyResult result) {

        String banner = "=".repeat(60);

        // Rows per second guards against a zero elapsed time and floors the divisor at 0.1 s.
        // Example: 1,000,000 rows in 200,000 ms gives 1,000,000 / 200 = 5,000.0 records/sec.
        double rowsPerSecond = result.elapsedMillis() <= 0L

                ? result.rows()

                : result.rows() / Math.max(0.1D, result.elapsedMillis() / 1_000.0D);

        sender.sendMessage(Messages.prefixed(banner));

        sender.sendMessage("§x§3§1§b§0§e§8CoreProtect §a- §lDATABASE MIGRATION COMPLETE!");

        sender.sendMessage(Messages.prefixed("Migrated §e" + String.format(Locale.ROOT, "%,d", result.rows()) + "§f records"));

        sender.sendMessage(Messages.prefixed("Total time: §e" + formatLongDuration(result.elapsedMillis())

                + "§f, Average speed: §e" + String.format(Locale.ROOT, "%,.1f", rowsPerSecond) + " records/sec"));

        sender.sendMessage("§x§3§1§b§0§e§8CoreProtect §a- Data verification PASSED: Migration was successful");

        sender.sendMessage(Messages.prefixed(banner));

        sender.sendMessage("§x§3§1§b§0§e§8CoreProtect §e- Please ensure your config.yml remains set to the new database before your next server restart.");

    }

    /**
     * Opens one source and one target connection and, for each entry of TABLES, records the shared
     * columns, target column sizes, paging key and its bounds, source row count and a large-field
     * flag.
     */
    private static List<TablePlan> tablePlans(CoreProtectDatabase sourceDatabase, String sourcePrefix,

            CoreProtectDatabase targetDatabase, String targetPrefix) throws SQLException {

        List<TablePlan> plans = new ArrayList<>();

        try (Connection source = sourceDatabase.dataSource().getConnection();

                Connection target = targetDatabase.dataSource().getConnection()) {

            // The SQLite driver refuses to change the flag on an open connection, so only MySQL gets it.
            source.setReadOnly(sourceDatabase.isMysql());

            for (String table : TABLES) {

                String sourceTable = sourcePrefix + table;

                String targetTable = targetPrefix + table;

                List<String> columns = commonColumns(source, target, sourceTable, targetTable);

                // A table with no column name shared by both sides gets no plan and is neither
                // copied nor shown in progress.
                if (columns.isEmpty()) {

                    continue;

                }

                // Returns "id", then "rowid", then a probed rowid pseudo-column, or null; a null
                // key forces sequential copying because canChunk needs a key.
                String keyColumn = keyColumn(source, sourceTable, columns);

                Long minKey = null;

                Long maxKey = null;

                // MIN/MAX of the key feed chunkRanges and idDensity; for an empty table both come
                // back null through nullableLong.
                if (keyColumn != null) {

                    try (PreparedStatement statement = source.prepareStatement("SELECT MIN(" + keyColumn + "), MAX(" + keyColumn + ") FROM " + sourceTable);

                            ResultSet resultSet = statement.executeQuery()) {

                        if (resultSet.next()) {

                            minKey = nullableLong(resultSet, 1);

                            maxKey = nullableLong(resultSet, 2);

                        }

                    }

                }

                // targetColumnSizes is read from the target in the same order as columns, so
                // truncateRow can pair each value with its column's limit by index.
                plans.add(new TablePlan(table, sourceTable, targetTable, columns, targetColumnSizes(target, targetTable, columns),

                        keyColumn, tableRowCount(source, sourceTable), minKey, maxKey, hasLargeFields(source, sourceTable)));

            }

        }

        return plans;

    }

    /**
     * Parallel copying is used only for SQLite to MySQL on a machine with more than one processor;
     * every other direction copies one table at a time.
     */
    private static boolean canCopyParallel(CoreProtectDatabase sourceDatabase, CoreProtectDatabase targetDatabase) {

        return sourceDatabase.isSqlite() && targetDatabase.isMysql() && Runtime.getRuntime().availableProcessors() > 1;

    }

    /**
     * Copies plans in order, prints per-table results and an overall ETA, and sums row counts read
     * back from each target table rather than the counts the copy routines report.
     */
    private static long copyTables(CoreProtectDatabase sourceDatabase, CoreProtectDatabase targetDatabase, List<TablePlan> plans,

            MigrationProgress progress, boolean parallel, PlatformSender sender) throws SQLException, InterruptedException {

        long copied = 0L;

        long started = System.currentTimeMillis();

        int completedTables = 0;

        for (TablePlan plan : plans) {

            // Empty tables count as completed so the "(n/total)" numbering and remaining-rows sum
            // stay aligned with plan positions.
            if (plan.rows() == 0L) {

                sender.sendMessage(Messages.prefixed("Table " + plan.displayName() + " is empty. Skipping."));

                completedTables++;

                continue;

            }

            sender.sendMessage(Messages.prefixed("------------------------------------------"));

            sender.sendMessage("§x§3§1§b§0§e§8CoreProtect §e- Migrating table: §l" + plan.displayName() + "§r§e (" + (completedTables + 1) + "/" + plans.size() + ")");

            sender.sendMessage(Messages.prefixed("Table " + plan.displayName() + " has §e" + String.format(Locale.ROOT, "%,d", plan.rows()) + "§f records to migrate"));

            TableCopyResult result;

            // Chunking also needs a key and known bounds; plans without them take the plain
            // ordered scan even in parallel mode.
            if (parallel && plan.canChunk()) {

                result = copyTableParallel(sourceDatabase, targetDatabase, plan, progress, sender);

                // A failed chunk makes the parallel result fall short of the planned row count;
                // the sequential retry then ignores duplicate keys (INSERT IGNORE on MySQL) so
                // rows already written by finished chunks are skipped.
                if (!result.complete(plan.rows())) {

                    sender.sendMessage(Messages.prefixed("Parallel migration incomplete for " + plan.displayName() + ". Retrying with sequential fallback."));

                    result = copyTableSequential(sourceDatabase, targetDatabase, plan, progress, true, sender);

                }

            } else {

                result = copyTableSequential(sourceDatabase, targetDatabase, plan, progress, false, sender);

            }

            // Counting the target after the copy makes the total reflect what actually landed,
            // including rows written before a parallel failure.
            long targetRows = tableRows(targetDatabase, plan.targetTable());

            copied += targetRows;

            completedTables++;

            long elapsed = System.currentTimeMillis() - started;

            // Percentage of the planned source rows now in the target, capped at 100.
            double tablePercent = plan.rows() <= 0L ? 100.0D : Math.min(100.0D, targetRows * 100.0D / plan.rows());

            sender.sendMessage(Messages.prefixed(plan.displayName() + " migration §acomplete§f: "

                    + String.format(Locale.ROOT, "%,d/%,d", targetRows, plan.rows())

                    + " records (" + String.format(Locale.ROOT, "%.1f", tablePercent) + "%)"));

            sender.sendMessage(Messages.prefixed("Table speed: " + formatRowsPerSecond(result.rows(), result.elapsedMillis())));

            // The ETA is skipped after the last table and while nothing has been copied, which
            // would make the rate zero.
            if (completedTables < plans.size() && copied > 0L) {

                // Skips the first completedTables plans, so the remainder is the planned rows of
                // tables not yet processed.
                long remaining = plans.stream().skip(completedTables).mapToLong(TablePlan::rows).sum();

                // Rate over this method's elapsed time, floored at 1 row/s. Example: 200,000 rows
                // in 40,000 ms is 5,000 rows/s, so 300,000 remaining rows give 60,000 ms, shown as
                // "1:00".
                long rowsPerSecond = Math.max(1L, Math.round(copied / Math.max(0.001D, elapsed / 1_000.0D)));

                sender.sendMessage(Messages.prefixed("Overall progress: " + String.format(Locale.ROOT, "%,d/%,d", copied, totalRows(plans))

                        + " rows, ETA " + formatDuration(Math.round(remaining * 1_000.0D / rowsPerSecond)) + "."));

            }

        }

        return copied;

    }

    /**
     * Streams the whole source table in one result set, ordered by the key when there is one, and
     * inserts it in batches whose size BatchState adapts between flushes.
     */
    private static TableCopyResult copyTableSequential(CoreProtectDatabase sourceDatabase, CoreProtectDatabase targetDatabase,

            TablePlan plan, MigrationProgress progress, boolean ignoreDuplicateKeys, PlatformSender sender)

            throws SQLException, InterruptedException {

        long started = System.currentTimeMillis();

        // Without a key column the rows come in whatever order the source returns.
        String selectSql = "SELECT " + plan.columnList() + " FROM " + plan.sourceTable()

                + (plan.keyColumn() == null ? "" : " ORDER BY " + plan.keyColumn() + " ASC");

        // ignoreDuplicateKeys only changes the SQL on a MySQL target; on SQLite the plain INSERT
        // is used either way.
        String insertSql = insertSql(targetDatabase, plan, ignoreDuplicateKeys);

        long rows = 0L;

        BatchState batchState = new BatchState();

        // Large text/blob tables start at no more than 500 rows per batch, although later fast
        // batches may still grow it.
        if (plan.hasLargeFields()) {

            batchState.reduceForLargeFields();

        }

        List<Object[]> batch = new ArrayList<>(batchState.size());

        // These connections are opened just for this table and closed after it; for SQLite
        // migrationConnection opens a fresh driver connection instead of borrowing from the pool.
        try (Connection source = migrationConnection(sourceDatabase);

                Connection target = migrationConnection(targetDatabase)) {

            source.setReadOnly(sourceDatabase.isMysql());

            // Manual commit lets flushBatch commit each batch as one transaction and roll it back
            // on failure.
            target.setAutoCommit(false);

            try (PreparedStatement select = source.prepareStatement(selectSql)) {

                // Uses the batch size at the start as the driver fetch-size hint; later size
                // changes do not affect it.
                select.setFetchSize(batchState.size());

                try (ResultSet resultSet = select.executeQuery()) {

                    while (resultSet.next()) {

                        Object[] row = new Object[plan.columns().size()];

                        for (int i = 0; i < plan.columns().size(); i++) {

                            row[i] = readValue(resultSet, i + 1);

                        }

                        batch.add(row);

                        // The threshold is re-read every row, so a size changed by the previous
                        // flush applies to the next batch.
                        if (batch.size() >= batchState.size()) {

                            int processed = flushBatch(target, insertSql, batch, plan, batchState, sender);

                            rows += processed;

                            progress.addRows(processed, sender);

                            batch.clear();

                        }

                    }

                    // Flushes the final partial batch, which holds fewer rows than the current
                    // batch size.
                    if (!batch.isEmpty()) {

                        int processed = flushBatch(target, insertSql, batch, plan, batchState, sender);

                        rows += processed;

                        progress.addRows(processed, sender);

                    }

                }

            }

        }

        return new TableCopyResult(plan, rows, System.currentTimeMillis() - started);

    }

    /**
     * Splits the key range into chunks, copies each on a fixed pool of optimalThreadCount threads,
     * and collects results as they finish. Returns the rows inserted so far; if any chunk fails
     * the count falls short and copyTables retries the table sequentially.
     */
    private static TableCopyResult copyTableParallel(CoreProtectDatabase sourceDatabase, CoreProtectDatabase targetDatabase,

            TablePlan plan, MigrationProgress progress, PlatformSender sender) throws SQLException, InterruptedException {

        long started = System.currentTimeMillis();

        int threads = optimalThreadCount();

        // May return an empty list when the bounds are inverted; then no tasks run and the result
        // reports zero rows.
        List<KeyRange> ranges = chunkRanges(sourceDatabase, plan, threads, sender);

        sender.sendMessage(Messages.prefixed("Migrating " + plan.name() + " with " + threads + " threads in " + ranges.size() + " chunks"

                + " (ID range: " + plan.minKey() + "-" + plan.maxKey() + ", records: " + plan.rows()

                + ", ID density: " + String.format(Locale.ROOT, "%.2f", plan.idDensity()) + ")"));

        AtomicLong tableRows = new AtomicLong();

        AtomicInteger activeTasks = new AtomicInteger();

        AtomicLong lastProgressAt = new AtomicLong(System.currentTimeMillis());

        // Each task opens its own source and target connections in copyTableChunk, so the pool
        // size also limits concurrent database connections.
        ExecutorService executor = Executors.newFixedThreadPool(threads);

        ExecutorCompletionService<Long> completionService = new ExecutorCompletionService<>(executor);

        List<Future<Long>> futures = new ArrayList<>();

        try {

            for (KeyRange range : ranges) {

                // activeTasks counts chunks currently running and is shown in progress lines;
                // lastProgressAt is refreshed whenever a chunk finishes.
                futures.add(completionService.submit(() -> {

                    activeTasks.incrementAndGet();

                    try {

                        long rows = copyTableChunk(sourceDatabase, targetDatabase, plan, range, progress, activeTasks, sender);

                        tableRows.addAndGet(rows);

                        lastProgressAt.set(System.currentTimeMillis());

                        return rows;

                    } finally {

                        activeTasks.decrementAndGet();

                    }

                }));

            }

            long copied = 0L;

            int completed = 0;

            // Results are taken in completion order; the loop ends once every submitted chunk has
            // returned a value.
            while (completed < futures.size()) {

                // poll() does not block, so the inner loop sleeps one second between checks and
                // can print heartbeats while chunks run.
                Future<Long> future = completionService.poll();

                while (future == null) {

                    Thread.sleep(1_000L);

                    long now = System.currentTimeMillis();

                    // Fires only after a full STALL_WARNING_MILLIS without a finished chunk;
                    // resetting lastProgressAt spaces later heartbeats by the same interval.
                    if (now - lastProgressAt.get() >= STALL_WARNING_MILLIS) {

                        sender.sendMessage(Messages.prefixed(plan.name() + " migration heartbeat - "

                                + String.format(Locale.ROOT, "%.2f", percent(tableRows.get(), plan.rows())) + "% complete - Speed: "

                                + formatRowsPerSecond(tableRows.get(), now - started)));

                        lastProgressAt.set(now);

                    }

                    future = completionService.poll();

                }

                // get() rethrows a task's exception wrapped in ExecutionException.
                try {

                    copied += future.get();

                    completed++;

                } catch (ExecutionException exception) {

                    // The first failed chunk cancels all futures (interrupting running ones) and
                    // returns only the rows of chunks already collected.
                    cancel(futures);

                    sender.sendMessage(Messages.prefixed("Parallel migration failed for " + plan.displayName() + ": " + exception.getCause().getMessage()));

                    return new TableCopyResult(plan, copied, System.currentTimeMillis() - started);

                }

            }

            return new TableCopyResult(plan, copied, System.currentTimeMillis() - started);

        } finally {

            // shutdownNow runs on every exit path, including a normal finish, and interrupts any
            // worker still running.
            executor.shutdownNow();

        }

    }

    /**
     * Copies one key range by keyset paging: each query reads at most batchState.size() rows with
     * key >= currentStart and <= range end, then the next page starts just after the last key
     * seen.
     */
    private static long copyTableChunk(CoreProtectDatabase sourceDatabase, CoreProtectDatabase targetDatabase,

            TablePlan plan, KeyRange range, MigrationProgress progress, AtomicInteger activeTasks,

            PlatformSender sender)

            throws SQLException, InterruptedException {

        // The key is selected in front of the copied columns when it is not one of them, so paging can track it.

        boolean selectHiddenKey = !containsColumn(new LinkedHashSet<>(plan.columns()), plan.keyColumn());

        // Example: columns [time, user] with key rowid select "rowid, time, user", so keyIndex is
        // 1 and values are read from positions 2 and 3; with key id first among columns, keyIndex
        // is 1 and valueOffset 0.
        String selectColumns = selectHiddenKey

                ? plan.keyColumn() + ", " + plan.columnList()

                : plan.columnList();

        int keyIndex = selectHiddenKey ? 1 : plan.columnIndex(plan.keyColumn()) + 1;

        int valueOffset = selectHiddenKey ? 1 : 0;

        // Both bounds are inclusive, so adjacent KeyRanges from chunkRanges must not overlap or
        // share an end point.
        String selectSql = "SELECT " + selectColumns + " FROM " + plan.sourceTable()

                + " WHERE " + plan.keyColumn() + " >= ? AND " + plan.keyColumn() + " <= ?"

                + " ORDER BY " + plan.keyColumn() + " ASC LIMIT ?";

        String insertSql = insertSql(targetDatabase, plan, false);

        long rows = 0L;

        long currentStart = range.start();

        BatchState batchState = new BatchState();

        if (plan.hasLargeFields()) {

            batchState.reduceForLargeFields();

        }

        try (Connection source = migrationConnection(sourceDatabase);

                Connection target = migrationConnection(targetDatabase)) {

            source.setReadOnly(sourceDatabase.isMysql());

            target.setAutoCommit(false);

            // Ends when the next start passes the range end, a page comes back empty, or the key
            // stops advancing.
            while (currentStart <= range.end()) {

                List<Object[]> batch = new ArrayList<>(batchState.size());

                // Starts below currentStart so the check after flushing can tell whether the page
                // moved the key forward.
                long lastKey = currentStart - 1L;

                try (PreparedStatement select = source.prepareStatement(selectSql)) {

                    select.setLong(1, currentStart);

                    select.setLong(2, range.end());

                    select.setInt(3, batchState.size());

                    select.setFetchSize(batchState.size());

                    try (ResultSet resultSet = select.executeQuery()) {

                        while (resultSet.next()) {

                            Object[] row = new Object[plan.columns().size()];

                            for (int i = 0; i < plan.columns().size(); i++) {

                                row[i] = readValue(resultSet, i + 1 + valueOffset);

                            }

                            lastKey = resultSet.getLong(keyIndex);

                            batch.add(row);

                        }

                    }

                }

                // An empty page means no keys remain in the rest of this range.
                if (batch.isEmpty()) {

                    break;

                }

                int processed = flushBatch(target, insertSql, batch, plan, batchState, sender);

                rows += processed;

                progress.addRows(processed, sender);

                progress.reportTable(plan, rows, activeTasks.get(), sender);

                // If the last key read is not at least currentStart the next page would repeat
                // this one, so paging stops instead of looping.
                if (lastKey < currentStart) {

                    break;

                }

                // Example: a 1,000-row page ending at key 51,000 makes the next query start at
                // 51,001.
                currentStart = lastKey + 1L;

            }

        }

        return rows;

    }

    /**
     * Inserts the whole batch as one JDBC batch and commits it, returning the number of rows
     * inserted. On SQLException it rolls back, halves future batch sizes, and either switches to
     * row-by-row inserts, rethrows, or sleeps and retries.
     */
    private static int flushBatch(Connection target, String insertSql, List<Object[]> batch, TablePlan plan,

            BatchState batchState, PlatformSender sender) throws SQLException, InterruptedException {

        for (int attempt = 1; attempt <= MAX_BATCH_RETRIES; attempt++) {

            long started = System.currentTimeMillis();

            // The statement is re-prepared and every row re-bound on each attempt, since the
            // rollback discarded the previous one.
            try (PreparedStatement insert = target.prepareStatement(insertSql)) {

                for (Object[] row : batch) {

                    bindRow(insert, row);

                    insert.addBatch();

                }

                insert.executeBatch();

                target.commit();

                // Fast or slow commits resize the following batches; see BatchState.recordSuccess.
                batchState.recordSuccess(System.currentTimeMillis() - started);

                return batch.size();

            } catch (SQLException exception) {

                // Undoes the partial batch so a retry or row-by-row pass does not insert those
                // rows twice.
                rollbackQuietly(target);

                batchState.recordFailure();

                // Row-by-row insertion handles oversized packets, truncation, and a non-transient
                // error on the final attempt, but only when the batch has more than one row.
                if (recoverIndividually(exception, batch, attempt)) {

                    if (isPacketTooLarge(exception)) {

                        sender.sendMessage(Messages.prefixed("MySQL packet size limit exceeded during migration. Automatically reducing batch size and retrying."));

                    }

                    return processRowsIndividually(target, insertSql, batch, plan);

                }

                // Non-transient errors fail at once; transient ones retry until MAX_BATCH_RETRIES
                // is reached.
                if (attempt >= MAX_BATCH_RETRIES || !isTransient(exception)) {

                    throw exception;

                }

                // Backoff grows with the attempt number: 250, 500, 1,000 then 2,000 ms before
                // attempts 2 to 5.
                Thread.sleep(retryDelayMillis(attempt));

            }

        }

        return 0;

    }

    private static Connection migrationConnection(CoreProtectDatabase database) throws SQLException {

        Connection connection = database.isSqlite()

                ? DriverManager.getConnection(database.dataSource().getJdbcUrl())

                : database.dataSource().getConnection();

        if (database.isSqlite()) {

            try (Statement statement = connection.createStatement()) {

                statement.execute("PRAGMA foreign_keys = ON");

                statement.execute("PRAGMA busy_timeout = 5000");

                statement.execute("PRAGMA cache_size = 10000");

                statement.execute("PRAGMA temp_store = MEMORY");

                statement.execute("PRAGMA mmap_size = 30000000000");

                statement.execute("PRAGMA read_uncommitted = 1");

            }

        }

        return connection;

    }

    /**
     * Inserts rows one at a time in autocommit mode so each row stands alone; a truncation error
     * is retried once with oversized values cut down, and any other error propagates.
     */
    private static int processRowsIndividually(Connection target, String insertSql, List<Object[]> batch, TablePlan plan)

            throws SQLException {

        boolean autoCommit = target.getAutoCommit();

        // With autocommit on, rows inserted before a failing row stay committed.
        target.setAutoCommit(true);

        int processed = 0;

        try (PreparedStatement insert = target.prepareStatement(insertSql)) {

            for (Object[] row : batch) {

                try {

                    bindRow(insert, row);

                    insert.executeUpdate();

                    processed++;

                } catch (SQLException exception) {

                    // Only truncation is recoverable here; the rethrow leaves earlier rows in
                    // place, and the finally block still restores the commit mode.
                    if (!isDataTruncation(exception)) {

                        throw exception;

                    }

                    // The second insert of the truncated row is not caught, so a further error
                    // ends the whole pass.
                    bindRow(insert, truncateRow(row, plan));

                    insert.executeUpdate();

                    processed++;

                }

            }

        } finally {

            // Restores the caller's mode, which is manual commit in both copy paths.
            target.setAutoCommit(autoCommit);

        }

        return processed;

    }

    /**
     * Works on a copy so the original row is left unchanged. Strings longer than the target
     * column's precision are cut to that many characters; byte arrays over the limit are replaced
     * with null.
     */
    private static Object[] truncateRow(Object[] row, TablePlan plan) {

        Object[] truncated = row.clone();

        // Index i pairs a value with the size of the same column, because rows and
        // targetColumnSizes follow the plan's column order.
        for (int i = 0; i < truncated.length && i < plan.targetColumnSizes().size(); i++) {

            Object value = truncated[i];

            int maxSize = plan.targetColumnSizes().get(i);

            if (value instanceof String stringValue) {

                // Integer.MAX_VALUE marks a column whose precision was unknown, so such strings
                // are kept whole.
                if (maxSize > 0 && maxSize < Integer.MAX_VALUE && stringValue.length() > maxSize) {

                    truncated[i] = stringValue.substring(0, maxSize);

                }

            } else if (value instanceof byte[] bytes) {

                if (maxSize > 0 && bytes.length > maxSize) {

                    truncated[i] = null;

                }

            }

        }

        return truncated;

    }

    /**
     * clearParameters drops values from the previous row before binding, and setObject leaves type
     * conversion to the driver.
     */
    private static void bindRow(PreparedStatement statement, Object[] row) throws SQLException {

        statement.clearParameters();

        for (int i = 0; i < row.length; i++) {

            statement.setObject(i + 1, row[i]);

        }

    }

    /**
     * A single-row batch is never sent to row-by-row recovery, since that would only repeat the
     * same insert.
     */
    private static boolean recoverIndividually(SQLException exception, List<Object[]> batch, int attempt) {

        return batch.size() > 1 && (isPacketTooLarge(exception) || isDataTruncation(exception)

                || (attempt >= MAX_BATCH_RETRIES && !isTransient(exception)));

    }

    /**
     * Walks the SQLException next-exception chain and matches the driver's message text,
     * case-insensitively, on both "packet" and "too large".
     */
    private static boolean isPacketTooLarge(SQLException exception) {

        for (SQLException current = exception; current != null; current = current.getNextException()) {

            String message = current.getMessage();

            if (message != null) {

                String lower = message.toLowerCase(Locale.ROOT);

                if (lower.contains("packet") && lower.contains("too large")) {

                    return true;

                }

            }

        }

        return false;

    }

    /**
     * Matches SQLState 22001 (string data, right truncation in the SQL standard), vendor error
     * code 1406, or message text mentioning "data too long" or "truncation", anywhere in the
     * next-exception chain.
     */
    private static boolean isDataTruncation(SQLException exception) {

        for (SQLException current = exception; current != null; current = current.getNextException()) {

            String state = current.getSQLState();

            if ("22001".equals(state) || current.getErrorCode() == 1406) {

                return true;

            }

            String message = current.getMessage();

            if (message != null) {

                String lower = message.toLowerCase(Locale.ROOT);

                if (lower.contains("data too long") || lower.contains("truncation")) {

                    return true;

                }

            }

        }

        return false;

    }

    /**
     * Example: three columns give "?,?,?,", trimmed to "?,?,?". Plans with no shared columns are
     * dropped in tablePlans, so the placeholder string is never empty here.
     */
    private static String insertSql(CoreProtectDatabase targetDatabase, TablePlan plan, boolean ignoreDuplicateKeys) {

        String placeholders = "?,".repeat(plan.columns().size());

        placeholders = placeholders.substring(0, placeholders.length() - 1);

        String operation = ignoreDuplicateKeys && targetDatabase.isMysql() ? "INSERT IGNORE INTO " : "INSERT INTO ";

        return operation + plan.targetTable()

                + " (" + plan.columnList() + ") VALUES (" + placeholders + ")";

    }

    /**
     * Falls back to raw bytes when the driver does not support getObject for a column.
     */
    private static Object readValue(ResultSet resultSet, int column) throws SQLException {

        try {

            return resultSet.getObject(column);

        } catch (SQLFeatureNotSupportedException exception) {

            return resultSet.getBytes(column);

        }

    }

    /**
     * Splits [minKey, maxKey] into inclusive key ranges for parallel copying, sized from the
     * table's id density and capped in number; very sparse tables try sampled boundaries first.
     */
    private static List<KeyRange> chunkRanges(CoreProtectDatabase sourceDatabase, TablePlan plan, int threads, PlatformSender sender)

            throws SQLException {

        long min = plan.minKey() == null ? 0L : plan.minKey();

        long max = plan.maxKey() == null ? 0L : plan.maxKey();

        // Inverted bounds give no ranges at all.
        if (max < min) {

            return List.of();

        }

        long idRange = max - min + 1L;

        double density = plan.idDensity();

        // Example: 500 rows across keys 1 to 10,000 give density 0.05, which takes the sampled
        // path.
        if (density < 0.1D) {

            sender.sendMessage("§x§3§1§b§0§e§8CoreProtect §e- Table has very sparse IDs (density: "

                    + String.format(Locale.ROOT, "%.4f", density) + "). Using enhanced distribution algorithm.");

            List<KeyRange> sampled = sampledSparseRanges(sourceDatabase, plan, min, max);

            if (!sampled.isEmpty()) {

                sender.sendMessage(Messages.prefixed("Created " + sampled.size() + " optimized chunks for sparse ID distribution"));

                return sampled;

            }

            sender.sendMessage("§x§3§1§b§0§e§8CoreProtect §e- Enhanced distribution unavailable. Falling back to standard algorithm.");

        }

        // Wider key spans for sparser tables keep each chunk near the target row count. Example:
        // density 0.5 gives round(100,000 / 0.5) = 200,000 keys per chunk, and never fewer than
        // 1,000 keys.
        long targetRange = density <= 0.0D

                ? PARALLEL_CHUNK_TARGET_ROWS

                : Math.max(1_000L, Math.round(PARALLEL_CHUNK_TARGET_ROWS / Math.max(0.01D, density)));

        // At least 32 chunks, or eight per thread, are allowed; very large tables raise the cap so
        // each chunk stays near 100,000 rows.
        int maxChunks = Math.max(32, threads * 8);

        if (plan.rows() > 10_000_000L) {

            maxChunks = Math.max(maxChunks, (int) Math.min(Integer.MAX_VALUE, plan.rows() / PARALLEL_CHUNK_TARGET_ROWS));

        }

        // Example: keys 1 to 1,000,000 with a 200,000 span need ceil(5.0) = 5 chunks; with 4
        // threads the cap is 32, so 5 are used.
        int chunks = Math.max(1, Math.min(maxChunks, (int) Math.ceil(idRange / (double) targetRange)));

        long rangeSize = Math.max(1L, (long) Math.ceil(idRange / (double) chunks));

        List<KeyRange> ranges = new ArrayList<>();

        // Continuing the example, rangeSize 200,000 yields [1,200000], [200001,400000] and so on
        // to [800001,1000000].
        for (long start = min; start <= max; start += rangeSize) {

            long end = Math.min(max, start + rangeSize - 1L);

            ranges.add(new KeyRange(start, end));

            // Once end is Long.MAX_VALUE, adding rangeSize to start would wrap negative and keep
            // the loop running.
            if (end == Long.MAX_VALUE) {

                break;

            }

        }

        return ranges;

    }

    /**
     * Probes evenly spaced key windows for their highest key and uses those keys as chunk
     * boundaries. Returns an empty list when sampling finds too few boundaries, and chunkRanges
     * then falls back to fixed spans.
     */
    private static List<KeyRange> sampledSparseRanges(CoreProtectDatabase sourceDatabase, TablePlan plan, long min, long max)

            throws SQLException {

        // Sample count is the square root of the row count, kept between 10 and 100. Example: 400
        // rows give 20 samples and 10,000 rows give 100.
        int samplePoints = Math.min(100, Math.max(10, (int) Math.sqrt(plan.rows())));

        // Example: keys 1 to 1,000,000 with 100 samples give windows of 10,000 keys each.
        long rangePerSample = Math.max(1L, (max - min + 1L) / samplePoints);

        List<Long> boundaries = new ArrayList<>();

        boundaries.add(min);

        try (Connection source = migrationConnection(sourceDatabase)) {

            source.setReadOnly(sourceDatabase.isMysql());

            for (int i = 1; i < samplePoints; i++) {

                // Window i covers [min + i*rangePerSample, min + (i+1)*rangePerSample), excluding
                // its upper end.
                long sampleStart = min + i * rangePerSample;

                try (PreparedStatement statement = source.prepareStatement("SELECT MAX(" + plan.keyColumn() + ") FROM " + plan.sourceTable()

                        + " WHERE " + plan.keyColumn() + " >= ? AND " + plan.keyColumn() + " < ?")) {

                    statement.setLong(1, sampleStart);

                    statement.setLong(2, sampleStart + rangePerSample);

                    try (ResultSet resultSet = statement.executeQuery()) {

                        if (resultSet.next()) {

                            Long boundary = nullableLong(resultSet, 1);

                            // Keeps only positive keys strictly above the last boundary, so the
                            // list stays sorted and free of duplicates; windows with no rows
                            // return NULL and are skipped.
                            if (boundary != null && boundary > 0 && boundary > boundaries.get(boundaries.size() - 1)) {

                                boundaries.add(boundary);

                            }

                        }

                    }

                }

            }

        }

        // Appending max makes the final chunk reach the largest key.
        if (boundaries.get(boundaries.size() - 1) < max) {

            boundaries.add(max);

        }

        // Two or fewer boundaries would give at most one chunk, so the sampled approach is
        // abandoned.
        if (boundaries.size() <= 2) {

            return List.of();

        }

        // Segments between boundaries are grouped so each chunk aims at 10,000 to 100,000 rows.
        // Example: 10,000 rows over 100 boundaries average 101 per segment, so 10,000 / 101 = 99
        // segments make one chunk covering all keys.
        long averageRecordsPerSegment = Math.max(1L, plan.rows() / (boundaries.size() - 1));

        long targetRecordsPerChunk = Math.max(10_000L, Math.min(100_000L, averageRecordsPerSegment));

        int segmentsPerChunk = Math.max(1, (int) (targetRecordsPerChunk / averageRecordsPerSegment));

        List<KeyRange> ranges = new ArrayList<>();

        long start = boundaries.get(0);

        // Each range runs from one past the previous range's end up to the boundary
        // segmentsPerChunk steps on, so the ranges never overlap.
        for (int i = 0; i < boundaries.size() - 1; i += segmentsPerChunk) {

            int endIndex = Math.min(i + segmentsPerChunk, boundaries.size() - 1);

            long end = boundaries.get(endIndex);

            if (end >= start) {

                ranges.add(new KeyRange(start, end));

            }

            start = end + 1L;

            // start below zero means end + 1 wrapped past Long.MAX_VALUE.
            if (start < 0L || start > max) {

                break;

            }

        }

        return ranges;

    }

    /**
     * Uses one fewer than the processor count, kept between 2 and 8. Example: 1 processor gives 2,
     * 4 give 3 and 16 give 8.
     */
    private static int optimalThreadCount() {

        int processors = Runtime.getRuntime().availableProcessors();

        return Math.max(2, Math.min(Math.max(1, processors - 1), 8));

    }

    /**
     * Borrows a pooled connection only long enough to run COUNT(*).
     */
    private static long tableRows(CoreProtectDatabase database, String table) throws SQLException {

        try (Connection connection = database.dataSource().getConnection()) {

            return tableRowCount(connection, table);

        }

    }

    private static long totalRows(List<TablePlan> plans) {

        return plans.stream().mapToLong(TablePlan::rows).sum();

    }

    /**
     * cancel(true) interrupts chunks already running; ones already finished are unaffected.
     */
    private static void cancel(List<? extends Future<?>> futures) {

        for (Future<?> future : futures) {

            future.cancel(true);

        }

    }

    /**
     * A failure is transient if any cause is an SQLTransientException, or if any exception in the
     * next-exception chain has a connection (08), transaction-rollback (40), HYT or S1T SQLState,
     * or a message mentioning busy, locked, deadlock, timeout, temporarily or connection.
     */
    private static boolean isTransient(SQLException exception) {

        for (Throwable throwable = exception; throwable != null; throwable = throwable.getCause()) {

            if (throwable instanceof SQLTransientException) {

                return true;

            }

        }

        for (SQLException current = exception; current != null; current = current.getNextException()) {

            String state = current.getSQLState();

            if (state != null && (state.startsWith("08") || state.startsWith("40")

                    || state.startsWith("HYT") || state.startsWith("S1T"))) {

                return true;

            }

            String message = current.getMessage();

            if (message != null) {

                String lower = message.toLowerCase(Locale.ROOT);

                if (lower.contains("busy") || lower.contains("locked") || lower.contains("deadlock")

                        || lower.contains("timeout") || lower.contains("temporarily") || lower.contains("connection")) {

                    return true;

                }

            }

        }

        return false;

    }

    /**
     * Doubles from 250 ms per attempt, capped at 5,000 ms. Example: attempt 3 gives 250 << 2 =
     * 1,000 ms.
     */
    private static long retryDelayMillis(int attempt) {

        return Math.min(5_000L, 250L << Math.max(0, attempt - 1));

    }

    /**
     * Rollback errors are swallowed so the original insert failure is the one handled.
     */
    private static void rollbackQuietly(Connection connection) {

        try {

            connection.rollback();

        } catch (SQLException ignored) {

        }

    }

    /**
     * Compares each table in TABLES on both sides by row count and the min/max of its id and time
     * columns where present, and throws on the first mismatch so migrate aborts before switching
     * databases.
     */
    private static void verifyDatabase(CoreProtectDatabase sourceDatabase, String sourcePrefix, CoreProtectDatabase targetDatabase,

            String targetPrefix, PlatformSender sender) throws SQLException {

        String banner = "=".repeat(60);

        sender.sendMessage(Messages.prefixed(banner));

        sender.sendMessage("§x§3§1§b§0§e§8CoreProtect §e- Performing data verification...");

        int verifiedTables = 0;

        try (Connection source = sourceDatabase.dataSource().getConnection();

                Connection target = targetDatabase.dataSource().getConnection()) {

            source.setReadOnly(sourceDatabase.isMysql());

            for (String table : TABLES) {

                String sourceTable = sourcePrefix + table;

                String targetTable = targetPrefix + table;

                VerificationStats sourceStats = verificationStats(source, sourceTable);

                VerificationStats targetStats = verificationStats(target, targetTable);

                // null bounds on both sides count as equal, so two empty tables match.
                if (!sourceStats.matches(targetStats)) {

                    sender.sendMessage("§x§3§1§b§0§e§8CoreProtect §c- " + table + ": Verification failed - source=" + sourceStats + ", target=" + targetStats);

                    throw new SQLException("Migration verification failed for " + table + ": source=" + sourceStats + ", target=" + targetStats);

                }

                verifiedTables++;

                sender.sendMessage("§x§3§1§b§0§e§8CoreProtect §a- " + table + ": "

                        + String.format(Locale.ROOT, "%,d", sourceStats.rows())

                        + " records verified");

            }

        }

        sender.sendMessage("§x§3§1§b§0§e§8CoreProtect §a- Migration verification successful: " + verifiedTables + " tables verified");

    }

    /**
     * A table lacking an id or time column leaves that pair null, and the same applies on the
     * other side.
     */
    private static VerificationStats verificationStats(Connection connection, String table) throws SQLException {

        Set<String> columns = columns(connection, table);

        long rows = tableRowCount(connection, table);

        Long minId = null;

        Long maxId = null;

        Long minTime = null;

        Long maxTime = null;

        // Column lookup ignores case, so "ID" and "id" are treated as the same column.
        if (containsColumn(columns, "id")) {

            try (PreparedStatement statement = connection.prepareStatement("SELECT MIN(id), MAX(id) FROM " + table);

                    ResultSet resultSet = statement.executeQuery()) {

                if (resultSet.next()) {

                    minId = nullableLong(resultSet, 1);

                    maxId = nullableLong(resultSet, 2);

                }

            }

        }

        if (containsColumn(columns, "time")) {

            try (PreparedStatement statement = connection.prepareStatement("SELECT MIN(time), MAX(time) FROM " + table);

                    ResultSet resultSet = statement.executeQuery()) {

                if (resultSet.next()) {

                    minTime = nullableLong(resultSet, 1);

                    maxTime = nullableLong(resultSet, 2);

                }

            }

        }

        return new VerificationStats(rows, minId, maxId, minTime, maxTime);

    }

    private static boolean containsColumn(Set<String> columns, String expected) {

        for (String column : columns) {

            if (column.equalsIgnoreCase(expected)) {

                return true;

            }

        }

        return false;

    }

    /**
     * getLong returns 0 for SQL NULL, so wasNull tells a real 0 from a missing value such as MIN
     * over no rows.
     */
    private static Long nullableLong(ResultSet resultSet, int column) throws SQLException {

        long value = resultSet.getLong(column);

        return resultSet.wasNull() ? null : value;

    }

    /**
     * Example: 120,000 rows in 30,000 ms is 4,000 rows/sec; with no elapsed time the raw row count
     * is shown.
     */
    private static String formatRowsPerSecond(long rows, long elapsedMillis) {

        if (elapsedMillis <= 0L) {

            return String.format(Locale.ROOT, "%,d rows/sec", rows);

        }

        long rowsPerSecond = Math.round(rows / (elapsedMillis / 1_000.0D));

        return String.format(Locale.ROOT, "%,d rows/sec", rowsPerSecond);

    }

    /**
     * Rounds to whole seconds and uses h:mm:ss only when at least an hour has passed. Example:
     * 3,725,000 ms is "1:02:05" and 125,000 ms is "2:05".
     */
    private static String formatDuration(long millis) {

        long seconds = Math.max(0L, Math.round(millis / 1_000.0D));

        long hours = seconds / 3_600L;

        long minutes = (seconds % 3_600L) / 60L;

        long remainingSeconds = seconds % 60L;

        if (hours > 0L) {

            return String.format(Locale.ROOT, "%d:%02d:%02d", hours, minutes, remainingSeconds);

        }

        return String.format(Locale.ROOT, "%d:%02d", minutes, remainingSeconds);

    }

    /**
     * Hours are folded into minutes. Example: 3,725,000 ms is "62 min 5 sec".
     */
    private static String formatLongDuration(long millis) {

        long seconds = Math.max(0L, Math.round(millis / 1_000.0D));

        long minutes = seconds / 60L;

        long remainingSeconds = seconds % 60L;

        return String.format(Locale.ROOT, "%d min %d sec", minutes, remainingSeconds);

    }

    /**
     * An empty or negative total counts as fully done, and results are capped at 100.
     */
    private static double percent(long current, long total) {

        return total <= 0L ? 100.0D : Math.min(100.0D, current * 100.0D / total);

    }

    /**
     * Forty cells, filled in proportion to percent. Example: 25% fills 10 cells with '#' in the
     * under-30% colour and leaves 30 grey '-' cells; 50% fills 20 in the middle colour, and 70% or
     * more uses the last colour.
     */
    private static String progressBar(double percent) {

        int width = 40;

        int filledWidth = (int) Math.round((percent / 100.0D) * width);

        String fillColor = percent < 30.0D ? "§e" : percent < 70.0D ? "§6" : "§a";

        StringBuilder builder = new StringBuilder(fillColor);

        for (int i = 0; i < filledWidth; i++) {

            builder.append('#');

        }

        builder.append("§7");

        for (int i = filledWidth; i < width; i++) {

            builder.append('-');

        }

        return builder.toString();

    }

    /**
     * Polls every 250 ms until the consumer reports no pending rows or DRAIN_TIMEOUT_MILLIS
     * passes; a missing consumer counts as drained.
     */
    private static void waitForConsumerDrain(CoreProtectRuntime runtime) throws InterruptedException {

        long deadline = System.currentTimeMillis() + DRAIN_TIMEOUT_MILLIS;

        while (runtime.consumer() != null && runtime.consumer().pending() > 0 && System.currentTimeMillis() < deadline) {

            Thread.sleep(250L);

        }

        // Checked again after the deadline so rows still pending cause an exception instead of
        // being left out of the copy.
        if (runtime.consumer() != null && runtime.consumer().pending() > 0) {

            throw new IllegalStateException("Timed out waiting for pending consumer rows to flush before migration.");

        }

    }

    /**
     * Any row in a non-version target table makes the target count as non-empty.
     */
    private static boolean isTargetEmpty(CoreProtectDatabase targetDatabase, String targetPrefix) throws SQLException {

        try (Connection connection = targetDatabase.dataSource().getConnection()) {

            for (String table : TABLES) {

                if (table.equals("version")) {

                    continue;

                }

                if (tableRowCount(connection, targetPrefix + table) > 0) {

                    return false;

                }

            }

        }

        return true;

    }

    /**
     * An empty result is treated as zero rows.
     */
    private static long tableRowCount(Connection connection, String table) throws SQLException {

        try (PreparedStatement statement = connection.prepareStatement("SELECT COUNT(*) FROM " + table);

                ResultSet resultSet = statement.executeQuery()) {

            return resultSet.next() ? resultSet.getLong(1) : 0L;

        }

    }

    /**
     * Prefers an "id" column, then a "rowid" column, each returned in the table's own spelling;
     * otherwise it probes with a query that returns no rows and returns "rowid" if the database
     * accepts it, or null if it throws.
     */
    private static String keyColumn(Connection connection, String table, List<String> columns) {

        if (containsColumn(new LinkedHashSet<>(columns), "id")) {

            return columnName(columns, "id");

        }

        if (containsColumn(new LinkedHashSet<>(columns), "rowid")) {

            return columnName(columns, "rowid");

        }

        try (PreparedStatement statement = connection.prepareStatement("SELECT rowid FROM " + table + " WHERE 1 = 0")) {

            statement.executeQuery().close();

            return "rowid";

        } catch (SQLException ignored) {

            return null;

        }

    }

    /**
     * Returns the caller's spelling when no column matches, although keyColumn only calls this
     * after a match is found.
     */
    private static String columnName(List<String> columns, String expected) {

        for (String column : columns) {

            if (column.equalsIgnoreCase(expected)) {

                return column;

            }

        }

        return expected;

    }

    /**
     * Reads precision from the metadata of a query that returns no rows; a missing or zero
     * precision becomes Integer.MAX_VALUE, which truncateRow treats as unlimited.
     */
    private static List<Integer> targetColumnSizes(Connection connection, String table, List<String> columns) throws SQLException {

        List<Integer> sizes = new ArrayList<>();

        try (PreparedStatement statement = connection.prepareStatement("SELECT " + String.join(", ", columns) + " FROM " + table + " WHERE 1 = 0")) {

            ResultSetMetaData metadata = statement.getMetaData();

            for (int i = 1; i <= metadata.getColumnCount(); i++) {

                int precision = metadata.getPrecision(i);

                sizes.add(precision <= 0 ? Integer.MAX_VALUE : precision);

            }

        }

        return sizes;

    }

    /**
     * Checks every source column, not only shared ones. Any type name containing text or blob, or
     * precision above 1,000,000, counts as large; if the metadata cannot be read the table is also
     * treated as large, which only lowers the starting batch size.
     */
    private static boolean hasLargeFields(Connection connection, String table) {

        try (PreparedStatement statement = connection.prepareStatement("SELECT * FROM " + table + " WHERE 1 = 0")) {

            ResultSetMetaData metadata = statement.getMetaData();

            for (int i = 1; i <= metadata.getColumnCount(); i++) {

                String type = metadata.getColumnTypeName(i);

                int precision = metadata.getPrecision(i);

                if (type != null) {

                    String lower = type.toLowerCase(Locale.ROOT);

                    if (lower.contains("text") || lower.contains("blob")) {

                        return true;

                    }

                }

                if (precision > 1_000_000) {

                    return true;

                }

            }

        } catch (SQLException ignored) {

            return true;

        }

        return false;

    }

    /**
     * Keeps the source's column order and spelling while matching names case-insensitively; the
     * result is both the SELECT list and the INSERT column list.
     */
    private static List<String> commonColumns(Connection source, Connection target, String sourceTable,

            String targetTable) throws SQLException {

        Set<String> sourceColumns = columns(source, sourceTable);

        Set<String> targetColumns = columns(target, targetTable);

        List<String> columns = new ArrayList<>();

        for (String column : sourceColumns) {

            if (containsColumn(targetColumns, column)) {

                columns.add(column);

            }

        }

        return columns;

    }

    /**
     * Uses result-set metadata from a query that returns no rows; if that yields no names it asks
     * DatabaseMetaData instead. The LinkedHashSet keeps column order and drops exact duplicates.
     */
    private static Set<String> columns(Connection connection, String table) throws SQLException {

        Set<String> columns = new LinkedHashSet<>();

        try (PreparedStatement statement = connection.prepareStatement("SELECT * FROM " + table + " WHERE 1 = 0");

                ResultSet resultSet = statement.executeQuery()) {

            ResultSetMetaData metadata = resultSet.getMetaData();

            for (int i = 1; i <= metadata.getColumnCount(); i++) {

                columns.add(metadata.getColumnName(i));

            }

        }

        if (columns.isEmpty()) {

            DatabaseMetaData metadata = connection.getMetaData();

            try (ResultSet resultSet = metadata.getColumns(null, null, table, null)) {

                while (resultSet.next()) {

                    columns.add(resultSet.getString("COLUMN_NAME"));

                }

            }

        }

        return columns;

    }

    /**
     * Needs exactly one argument, trimmed and case-insensitive; "sqlite3" is accepted as an alias.
     */
    private static MigrationTarget parseTarget(List<String> args) {

        if (args == null || args.size() != 1) {

            return null;

        }

        String value = args.get(0).trim().toLowerCase(Locale.ROOT);

        return switch (value) {

            case "mysql" -> MigrationTarget.MYSQL;

            case "sqlite", "sqlite3" -> MigrationTarget.SQLITE;

            default -> null;

        };

    }

    /**
     * Close errors are reported without being thrown, so cleanup in migrate's finally block
     * continues.
     */
    private static void closeQuietly(AutoCloseable closeable) {

        if (closeable == null) {

            return;

        }

        try {

            closeable.close();

        } catch (Exception exception) {

            ErrorReporter.report(exception, false);

        }

    }

    /**
     * Maps the command argument to the engine flag compared against useMysql() and isMysql(), plus
     * the name shown in messages.
     */
    enum MigrationTarget {

        MYSQL(true, "MySQL"), SQLITE(false, "SQLite");

        private final boolean mysql;

        private final String displayName;

        MigrationTarget(boolean mysql, String displayName) {

            this.mysql = mysql;

            this.displayName = displayName;

        }

        boolean mysql() {

            return mysql;

        }

        String displayName() {

            return displayName;

        }

    }

    /**
     * Everything the copy routines need for one table; columns and targetColumnSizes share index
     * order, and keyColumn or its bounds are null when the table cannot be paged by key.
     */
    private record TablePlan(String name, String sourceTable, String targetTable, List<String> columns,

            List<Integer> targetColumnSizes, String keyColumn, long rows, Long minKey, Long maxKey,

            boolean hasLargeFields) {

        String displayName() {

            return name.replace('_', ' ');

        }

        String columnList() {

            return String.join(", ", columns);

        }

        /**
         * rows > 0 also excludes empty tables, which copyTables skips before this is checked.
         */
        boolean canChunk() {

            return keyColumn != null && minKey != null && maxKey != null && rows > 0L;

        }

        /**
         * Share of key values actually used, capped at 1; unknown bounds count as fully dense.
         * Example: 500 rows over keys 1 to 10,000 give 0.05.
         */
        double idDensity() {

            if (minKey == null || maxKey == null || maxKey < minKey) {

                return 1.0D;

            }

            long range = maxKey - minKey + 1L;

            return range <= 0L ? 1.0D : Math.min(1.0D, (double) rows / range);

        }

        /**
         * Case-insensitive; returns -1 when absent, a case copyTableChunk avoids by selecting the
         * key separately.
         */
        int columnIndex(String expected) {

            for (int i = 0; i < columns.size(); i++) {

                if (columns.get(i).equalsIgnoreCase(expected)) {

                    return i;

                }

            }

            return -1;

        }

    }

    private record KeyRange(long start, long end) {

    }

    private record MigrationCopyResult(long rows, long elapsedMillis) {

    }

    /**
     * A zero expected count is always complete; otherwise the copy must reach the planned source
     * count.
     */
    private record TableCopyResult(TablePlan table, long rows, long elapsedMillis) {

        boolean complete(long expectedRows) {

            return expectedRows == 0L || rows >= expectedRows;

        }

    }

    /**
     * Uses Objects.equals for the boxed bounds so two nulls match.
     */
    private record VerificationStats(long rows, Long minId, Long maxId, Long minTime, Long maxTime) {

        boolean matches(VerificationStats other) {

            return rows == other.rows

                    && Objects.equals(minId, other.minId)

                    && Objects.equals(maxId, other.maxId)

                    && Objects.equals(minTime, other.minTime)

                    && Objects.equals(maxTime, other.maxTime);

        }

    }

    /**
     * One instance per copy routine call, so each chunk thread adapts its own batch size without
     * sharing.
     */
    private static final class BatchState {

        private int size = INITIAL_BATCH_SIZE;

        int size() {

            return size;

        }

        /**
         * Under 250 ms doubles the size up to 10,000; over 2,000 ms halves it down to 250.
         * Example: 1,000 grows to 2,000, 4,000, 8,000, then 10,000.
         */
        void recordSuccess(long elapsedMillis) {

            if (elapsedMillis < 250L && size < MAX_BATCH_SIZE) {

                size = Math.min(MAX_BATCH_SIZE, size * 2);

            } else if (elapsedMillis > 2_000L && size > MIN_BATCH_SIZE) {

                size = Math.max(MIN_BATCH_SIZE, size / 2);

            }

        }

        /**
         * Example: 1,000 halves to 500, then 250, and stays at 250.
         */
        void recordFailure() {

            size = Math.max(MIN_BATCH_SIZE, size / 2);

        }

        /**
         * Only caps the current size; later fast successes can grow it again.
         */
        void reduceForLargeFields() {

            size = Math.min(size, 500);

        }

    }

    /**
     * One instance is shared by every table and every chunk thread; counters are atomic and
     * message times are claimed by compare-and-set, so each interval prints at most one message.
     */
    private static final class MigrationProgress {

        private final long totalRows;

        /**
         * Every rate and estimate in this class is measured from this creation time, across all
         * tables.
         */
        private final long started = System.currentTimeMillis();

        private final AtomicLong copied = new AtomicLong();

        private final AtomicLong nextMessageAt = new AtomicLong(started + PROGRESS_INTERVAL_MILLIS);

        private final AtomicLong nextTableMessageAt = new AtomicLong(started + 1_000L);

        private MigrationProgress(long totalRows) {

            this.totalRows = totalRows;

        }

        /**
         * Many threads may pass the time check together; only the one whose compare-and-set
         * succeeds prints and pushes the next message time forward.
         */
        private void addRows(long rows, PlatformSender sender) {

            long copiedRows = copied.addAndGet(rows);

            long now = System.currentTimeMillis();

            long next = nextMessageAt.get();

            if (now >= next && nextMessageAt.compareAndSet(next, now + PROGRESS_INTERVAL_MILLIS)) {

                sender.sendMessage(Messages.prefixed("Migration progress: " + formatProgress(copiedRows, now) + "."));

            }

        }

        /**
         * Example: 250,000 of 1,000,000 rows after 50 s is 25.0% at 5,000 rec/s, leaving 750,000
         * rows, or "2 min 30 sec".
         */
        private String formatProgress(long copiedRows, long now) {

            if (totalRows <= 0L) {

                return String.format(Locale.ROOT, "%,d rows copied", copiedRows);

            }

            double percent = Math.min(100.0D, copiedRows * 100.0D / totalRows);

            double elapsedSeconds = Math.max(0.001D, (now - started) / 1_000.0D);

            long rowsPerSecond = Math.round(copiedRows / elapsedSeconds);

            long remainingRows = Math.max(0L, totalRows - copiedRows);

            long etaMillis = rowsPerSecond <= 0L ? 0L : Math.round((remainingRows * 1_000.0D) / rowsPerSecond);

            return progressBar(percent) + "§f " + String.format(Locale.ROOT, "%.1f%% (%,d/%,d), Speed: %,d rec/s, Est. remaining: %s",

                    percent, copiedRows, totalRows, rowsPerSecond, formatLongDuration(etaMillis));

        }

        /**
         * Printed at most once per second across all chunk threads; tableRows is the calling
         * chunk's own count, not the whole table's.
         */
        private void reportTable(TablePlan plan, long tableRows, int activeTasks, PlatformSender sender) {

            long now = System.currentTimeMillis();

            long next = nextTableMessageAt.get();

            if (now >= next && nextTableMessageAt.compareAndSet(next, now + 1_000L)) {

                double tablePercent = percent(tableRows, plan.rows());

                double elapsedSeconds = Math.max(0.001D, (now - started) / 1_000.0D);

                // The speed uses all rows copied in the migration over total elapsed time, and the
                // estimate applies it to the rows this table still needs.
                double recordsPerSecond = copied.get() / elapsedSeconds;

                long estimatedSecondsRemaining = recordsPerSecond <= 0.0D

                        ? 0L

                        : Math.round((plan.rows() - tableRows) / recordsPerSecond);

                sender.sendMessage(Messages.prefixed(plan.name() + ": " + progressBar(tablePercent)

                        + "§f " + String.format(Locale.ROOT, "%.1f%% (%,d/%,d)", tablePercent, tableRows, plan.rows())));

                sender.sendMessage(Messages.prefixed("Speed: " + String.format(Locale.ROOT, "%,.1f", recordsPerSecond)

                        + " rec/s, Tasks: " + activeTasks + " active"

                        + (estimatedSecondsRemaining > 0L

                                ? ", Est. remaining: " + formatLongDuration(estimatedSecondsRemaining * 1_000L)

                                : "")));

            }

        }

    }

}
