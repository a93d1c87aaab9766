/*
 * Deletes old logged rows, either from the purge command or through runAutoPurge. The command path
 * parses arguments into a PurgeRequest (time window, optional world, include types, #optimize),
 * claims the shared RUNNING flag and then works asynchronously with the consumer paused. On SQLite
 * it copies every row to keep into an attached temporary file built with the same schema and moves
 * that file over the live one; on other databases it deletes matching ids table by table through
 * Jdbi, then optionally runs OPTIMIZE on MySQL. runAutoPurge works on the calling thread, removing
 * rows older than a cutoff in small id batches with pauses between them. Both paths hold RUNNING
 * and the busy state for their whole run and release them in a finally block, so only one purge
 * runs at a time.
 */
package net.coreprotect.command;

import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.coreprotect.CoreProtect;
import net.coreprotect.config.CoreProtectConfig;
import net.coreprotect.consumer.Consumer;
import net.coreprotect.database.CoreProtectDatabase;
import net.coreprotect.database.DatabaseBootstrap;
import net.coreprotect.database.DatabaseMapper;
import net.coreprotect.database.QueryFilterIds;
import net.coreprotect.language.Phrase;
import net.coreprotect.lookup.LookupTypeFilters;
import net.coreprotect.message.Messages;
import net.coreprotect.patch.PatchService;
import net.coreprotect.platform.PlatformSender;
import net.coreprotect.services.CommandBusyState;
import net.coreprotect.services.CoreProtectRuntime;
import net.coreprotect.util.ErrorReporter;
import net.coreprotect.util.VersionUtils;
import net.coreprotect.util.WorldNames;

import org.jdbi.v3.core.Jdbi;
import org.jdbi.v3.core.statement.Update;

/**
 * All working state is static; the RUNNING flag is shared by the command path and runAutoPurge, so
 * neither can start while the other holds it.
 */
public final class PurgeSubcommand implements Subcommand {

    /**
     * Thirty days in seconds (2,592,000): the most recent edge of the purge window a player may
     * give.
     */
    private static final long MIN_PLAYER_SECONDS = 30L * 86400L;
    /**
     * Twenty-four hours in seconds (86,400): the console's lower bound on the window's recent
     * edge.
     */
    private static final long MIN_CONSOLE_SECONDS = 24L * 3600L;
    /**
     * Rows read per auto purge scan; only the lowest ids are examined in each round.
     */
    private static final int AUTO_PURGE_SELECT_BATCH_SIZE = 5000;
    /**
     * Ids per DELETE statement in auto purge, which keeps each IN list at 500 bound values plus
     * the cutoff.
     */
    private static final int AUTO_PURGE_DELETE_BATCH_SIZE = 500;
    /**
     * Pause between 500-id delete batches within one round; it is skipped after the last batch.
     */
    private static final long AUTO_PURGE_DELETE_PAUSE_MILLIS = 100L;
    /**
     * Pause between rounds on one table, so other database work can run between scans.
     */
    private static final long AUTO_PURGE_BATCH_PAUSE_MILLIS = TimeUnit.SECONDS.toMillis(1L);
    /**
     * Order in which auto purge clears tables; block is processed last.
     */
    private static final List<String> AUTO_PURGE_TABLES = List.of("sign", "container", "item", "session", "chat", "command", "block");
    /**
     * Every table rebuilt by the SQLite copy, in copy order: lookup tables such as user, world and
     * type_map come before the tables whose rows refer to them by id.
     */
    private static final List<String> DATABASE_TABLES = List.of("database_lock", "version", "user", "username_log", "world", "type_map", "data_map", "block", "container", "item", "chat", "command", "session", "sign");
    /**
     * Tables whose rows can be removed; in the SQLite copy the others are copied whole and left
     * out of the removed count.
     */
    private static final Set<String> PURGE_TABLES = Set.of("sign", "container", "item", "session", "chat", "command", "block");
    /**
     * Tables filtered by world through their wid column when a world is chosen.
     */
    private static final Set<String> WORLD_TABLES = Set.of("sign", "container", "item", "session", "chat", "command", "block");
    /**
     * Only tables in this set honour include-type filters; once any include type is given, the
     * other purge tables are left untouched on both database paths.
     */
    private static final Set<String> RESTRICT_TABLES = Set.of("block");
    /**
     * Set for the whole length of either purge path and cleared in its finally block;
     * compareAndSet lets only one caller start.
     */
    private static final AtomicBoolean RUNNING = new AtomicBoolean(false);

    @Override
    public String name() {
        return "purge";
    }

    @Override
    public String permission() {
        return "coreprotect.purge";
    }

    @Override
    public void execute(PlatformSender sender, String label, List<String> args) {
        // Fails fast on null arguments before any runtime lookup.
        Objects.requireNonNull(sender, "sender");
        Objects.requireNonNull(args, "args");
        CoreProtect plugin = CoreProtect.getInstance();
        // Each runtime piece may be missing, for example before startup finishes; any null leads
        // to the not-ready reply below.
        CoreProtectRuntime runtime = plugin == null ? null : plugin.runtime();
        CoreProtectConfig config = runtime == null ? null : runtime.config();
        CoreProtectDatabase database = runtime == null ? null : runtime.database();
        if (config == null || database == null) {
            sender.sendMessage(Messages.coreNotReady());
            return;
        }
        // A non-null message means an upgrade or another purge blocks this one; it is relayed
        // unchanged.
        final String upgradeOrPurgeMessage = CommandBusyGuard.upgradeOrPurgeMessage();
        if (upgradeOrPurgeMessage != null) {
            sender.sendMessage(upgradeOrPurgeMessage);
            return;
        }
        // Parsing may query the database to confirm that a named world exists, so it runs before
        // the purge is marked running.
        PurgeRequest request = parseRequest(sender, args, database, config);
        if (!request.errorMessages.isEmpty()) {
            for (String errorMessage : request.errorMessages) {
                // Each validation message is sent separately behind a fixed prefix, and nothing is
                // started.
                sender.sendMessage("\u00a7x\u00a73\u00a71\u00a7b\u00a70\u00a7e\u00a78CoreProtect \u00a7f- " + errorMessage);
            }
            return;
        }
        // Claims the shared flag atomically; a second purge command, or a running auto purge,
        // makes this fail and the sender is told a purge is in progress.
        if (!RUNNING.compareAndSet(false, true)) {
            sender.sendMessage(Messages.prefixed(Phrase.PURGE_IN_PROGRESS));
            return;
        }
        // Mirrors the running state where other commands check it; it is cleared only in the async
        // task's finally block.
        CommandBusyState.setPurgeRunning(true);

        // With no world chosen, the announcement names #global.
        String target = request.worldName == null ? "#global" : WorldNames.display(request.worldName);
        Messages.sendGlobalMessage(sender, Phrase.build(Phrase.PURGE_STARTED, target));
        if (!request.includeTypesLower.isEmpty()) {
            String joined = String.join(", ", request.includeTypesLower);
            // The last argument selects between two placeholders, one for a single include type
            // and one for several.
            Messages.sendGlobalMessage(sender, Phrase.build(Phrase.ROLLBACK_INCLUDE, joined, "{1}", "{1}", request.includeTypesLower.size() == 1 ? "{1}" : "{2}"));
        }
        Messages.sendGlobalMessage(sender, Phrase.build(Phrase.PURGE_NOTICE_1));
        Messages.sendGlobalMessage(sender, Phrase.build(Phrase.PURGE_NOTICE_2));
        // The purge itself runs asynchronously so the caller's thread is not held; from here on
        // every result is reported through global messages.
        CompletableFuture.runAsync(() -> {
            boolean pauseApplied = false;
            try {
                // Refuses to purge a database whose schema is newer than this plugin unless
                // VersionUtils reports the dev branch; the return still runs the finally block.
                if (PatchService.isDatabaseNewerThanPlugin(database, config.tablePrefixEffective(), CoreProtect.VERSION) && !VersionUtils.isBranch("dev")) {
                    Messages.sendGlobalMessage(sender, Phrase.build(Phrase.PURGE_FAILED));
                    return;
                }
                // Only a pause set here is undone later, so a pause that was already in place
                // before the purge stays in place.
                if (!Consumer.isPaused()) {
                    Consumer.setPaused(true);
                    pauseApplied = true;
                }
                // SQLite is rebuilt into a new file, while other databases delete rows in place;
                // both return the number of rows removed.
                int removed = database.isSqlite()
                        ? purgeSqliteWithRebuild(runtime, database, config, request, sender)
                        : purgeTables(database, config, request);
                // Read again from the runtime rather than reusing database, because the SQLite
                // path closes and reopens the database through the runtime.
                CoreProtectDatabase activeDatabase = runtime.database();
                // #optimize has an effect only on MySQL; on other databases it is ignored without
                // a message.
                if (request.optimize && activeDatabase != null && activeDatabase.isMysql()) {
                    Messages.sendGlobalMessage(sender, Phrase.build(Phrase.PURGE_OPTIMIZING));
                    optimize(activeDatabase, config);
                }
                Messages.sendGlobalMessage(sender, Phrase.build(Phrase.PURGE_SUCCESS));
                // Formats the count with grouping, e.g. 12345 as 12,345, and picks the singular
                // placeholder only when exactly one row went.
                Messages.sendGlobalMessage(sender, Phrase.build(Phrase.PURGE_ROWS, String.format(Locale.ROOT, "%,d", removed), removed == 1 ? "{1}" : "{2}"));
            } catch (IllegalStateException e) {
                // An IllegalStateException marks a controlled abort, such as the consumer not
                // stopping or the database not reopening, and gets its own message.
                Messages.sendGlobalMessage(sender, "\u00a7c" + Phrase.build(Phrase.PURGE_ABORTED));
                if (plugin != null && plugin.getCoreProtectLogger() != null) {
                    plugin.getCoreProtectLogger().log(Level.SEVERE, "CoreProtect purge aborted.", e);
                }
            } catch (Exception e) {
                // Any other failure is reported and logged as a failed purge.
                ErrorReporter.report(e, false);
                Messages.sendGlobalMessage(sender, Phrase.build(Phrase.PURGE_FAILED));
                if (plugin != null && plugin.getCoreProtectLogger() != null) {
                    plugin.getCoreProtectLogger().log(Level.SEVERE, "CoreProtect purge failed.", e);
                }
            } finally {
                // The finally block runs on every exit, including the early version-check return,
                // so the flags are always released.
                if (pauseApplied) {
                    Consumer.setPaused(false);
                }
                RUNNING.set(false);
                CommandBusyState.setPurgeRunning(false);
            }
        });
    }

    @Override
    public List<String> tabComplete(PlatformSender sender, String label, List<String> args) {
        // Completion is offered only for the first argument; later positions get no suggestions.
        if (args.size() != 1) {
            return List.of();
        }
        // Matching is case-insensitive on the typed text, e.g. T suggests both t: and time:.
        String prefix = args.get(0).toLowerCase(Locale.ROOT);
        List<String> matches = new ArrayList<>();
        for (String option : List.of("t:", "time:", "r:", "r:#global", "i:", "include:", "b:", "block:", "item:", "#optimize")) {
            if (option.startsWith(prefix)) {
                matches.add(option);
            }
        }
        return matches;
    }

    /**
     * Deletes rows older than olderSeconds from every auto purge table on the calling thread and
     * returns the count. It returns 0 without doing any work if the runtime is incomplete,
     * olderSeconds is under one day (86,400), the consumer is already paused, or another purge
     * holds the flag.
     */
    public static int runAutoPurge(CoreProtectRuntime runtime, long olderSeconds) {
        CoreProtectConfig config = runtime == null ? null : runtime.config();
        CoreProtectDatabase database = runtime == null ? null : runtime.database();
        // Short-circuit order matters: compareAndSet runs last, so the flag is claimed only when
        // every other check has passed, and the finally block below then releases it.
        if (config == null || database == null || olderSeconds < 86400L || Consumer.isPaused() || !RUNNING.compareAndSet(false, true)) {
            return 0;
        }
        CommandBusyState.setPurgeRunning(true);
        boolean pauseApplied = false;
        try {
            Consumer.setPaused(true);
            pauseApplied = true;
            // Cutoff in epoch seconds; e.g. with olderSeconds 604,800, every row whose time is
            // more than a week old qualifies.
            long cutoff = System.currentTimeMillis() / 1000L - olderSeconds;
            return autoPurgeTables(database, config, cutoff);
        } finally {
            if (pauseApplied) {
                Consumer.setPaused(false);
            }
            RUNNING.set(false);
            CommandBusyState.setPurgeRunning(false);
        }
    }

    /**
     * Visits tables in AUTO_PURGE_TABLES order and stops before the next table once the thread is
     * interrupted.
     */
    private static int autoPurgeTables(CoreProtectDatabase database, CoreProtectConfig config, long cutoff) {
        String prefix = Objects.requireNonNullElse(config.tablePrefixEffective(), "");
        long removed = 0L;
        for (String table : AUTO_PURGE_TABLES) {
            if (Thread.currentThread().isInterrupted()) {
                break;
            }
            removed += autoPurgeTable(database, prefix + table, cutoff);
        }
        // The long total is clamped, so a very large purge reports Integer.MAX_VALUE instead of
        // wrapping to a negative int.
        return removed > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) removed;
    }

    /**
     * Repeats scan-then-delete rounds until a scan finds nothing, a round deletes nothing, or the
     * thread is interrupted. A failed query yields an empty list or zero deletes, which also ends
     * the loop rather than retrying.
     */
    private static long autoPurgeTable(CoreProtectDatabase database, String table, long cutoff) {
        long removed = 0L;
        while (!Thread.currentThread().isInterrupted()) {
            List<Long> rowIds = findAutoPurgeRows(database, table, cutoff);
            if (rowIds.isEmpty()) {
                break;
            }
            int deleted = deleteAutoPurgeRows(database, table, cutoff, rowIds);
            if (deleted == 0) {
                break;
            }
            removed += deleted;
            // A false return means the sleep was interrupted; the loop exits with what it has
            // removed so far.
            if (!sleepAutoPurge(AUTO_PURGE_BATCH_PAUSE_MILLIS)) {
                break;
            }
        }
        return removed;
    }

    // Scans the oldest rows by id and keeps only those older than the cutoff.
    private static List<Long> findAutoPurgeRows(CoreProtectDatabase database, String table, long cutoff) {
        // Only the 5000 lowest ids are read; if none of them is older than cutoff, the empty
        // result ends the purge of this table. On any SQL error the error is reported and whatever
        // ids were gathered are returned.
        List<Long> rowIds = new ArrayList<>();
        try (Connection connection = database.dataSource().getConnection();
             PreparedStatement statement = connection.prepareStatement("SELECT id,time FROM " + table + " ORDER BY id ASC LIMIT ?")) {
            statement.setInt(1, AUTO_PURGE_SELECT_BATCH_SIZE);
            try (ResultSet resultSet = statement.executeQuery()) {
                // Interruption stops reading mid-result; the ids already gathered are still
                // returned.
                while (resultSet.next() && !Thread.currentThread().isInterrupted()) {
                    if (resultSet.getLong("time") < cutoff) {
                        rowIds.add(resultSet.getLong("id"));
                    }
                }
            }
        } catch (Exception e) {
            ErrorReporter.report(e, false);
        }
        return rowIds;
    }

    /**
     * Walks the ids in windows of 500; e.g. 1,200 ids give batches of 500, 500 and 200, with a 100
     * ms pause after the first two only.
     */
    private static int deleteAutoPurgeRows(CoreProtectDatabase database, String table, long cutoff, List<Long> rowIds) {
        int removed = 0;
        for (int offset = 0; offset < rowIds.size() && !Thread.currentThread().isInterrupted(); ) {
            int limit = Math.min(offset + AUTO_PURGE_DELETE_BATCH_SIZE, rowIds.size());
            removed += deleteAutoPurgeRowBatch(database, table, cutoff, rowIds.subList(offset, limit));
            offset = limit;
            // No pause follows the final batch, and an interrupted pause ends the walk early.
            if (offset < rowIds.size() && !sleepAutoPurge(AUTO_PURGE_DELETE_PAUSE_MILLIS)) {
                break;
            }
        }
        return removed;
    }

    private static int deleteAutoPurgeRowBatch(CoreProtectDatabase database, String table, long cutoff, List<Long> rowIds) {
        if (rowIds.isEmpty()) {
            return 0;
        }
        // Builds one placeholder per id; e.g. three ids give ?,?,? once the trailing comma is cut.
        // The empty check above keeps the substring from running on an empty string.
        String placeholders = "?,".repeat(rowIds.size());
        placeholders = placeholders.substring(0, placeholders.length() - 1);
        // The cutoff is tested again in the statement itself, so only ids that still meet it are
        // deleted.
        try (Connection connection = database.dataSource().getConnection();
             PreparedStatement statement = connection.prepareStatement("DELETE FROM " + table + " WHERE time < ? AND id IN (" + placeholders + ")")) {
            statement.setLong(1, cutoff);
            for (int i = 0; i < rowIds.size(); i++) {
                // Ids take parameters 2 onward because parameter 1 holds the cutoff.
                statement.setLong(i + 2, rowIds.get(i));
            }
            return statement.executeUpdate();
        } catch (Exception e) {
            // Errors are reported and counted as zero deletes, which the caller treats as the end
            // of this table.
            ErrorReporter.report(e, false);
            return 0;
        }
    }

    /**
     * Returns false when interrupted and sets the interrupt flag again, so the isInterrupted
     * checks in the calling loops see it and stop.
     */
    private static boolean sleepAutoPurge(long millis) {
        try {
            Thread.sleep(millis);
            return true;
        } catch (InterruptedException exception) {
            Thread.currentThread().interrupt();
            return false;
        }
    }

    // Copies the rows to keep into a fresh temporary database, then swaps it in place of the original file.
    private static int purgeSqliteWithRebuild(CoreProtectRuntime runtime, CoreProtectDatabase database, CoreProtectConfig config, PurgeRequest request, PlatformSender sender) throws Exception {
        // The consumer must be stopped before the file is replaced; failure becomes an
        // IllegalStateException, which execute reports as an aborted purge.
        if (runtime.stopConsumerForDatabaseMaintenance() != CoreProtectRuntime.ReloadResult.SUCCESS) {
            throw new IllegalStateException("Unable to stop CoreProtect consumer for SQLite purge.");
        }
        String prefix = Objects.requireNonNullElse(config.tablePrefixEffective(), "");
        Path databaseFile = config.databaseFile().toAbsolutePath().normalize();
        // The temporary copy sits beside the live file, e.g. data.db becomes data.db.tmp, so the
        // final move stays within one directory.
        Path tempFile = Path.of(databaseFile.toString() + ".tmp");
        // These two flags steer the cleanup in the catch block: the temp file is removed only if
        // it was never moved into place, and the database is closed only if that has not happened
        // yet.
        boolean databaseClosed = false;
        boolean swapped = false;
        try {
            // Leftover files from an earlier run are removed first, so the new schema starts in an
            // empty file.
            deleteSqliteDatabaseFiles(tempFile);
            createSqlitePurgeDatabase(tempFile, prefix);
            int removed;
            try (Connection connection = database.dataSource().getConnection()) {
                // The temp file is attached to the live connection as tmp_db, so each copy is a
                // single INSERT ... SELECT across the two files.
                attachSqliteDatabase(connection, tempFile);
                try {
                    removed = copySqlitePurgeData(connection, prefix, request, sender);
                } finally {
                    // Detaching in finally releases the temp file even when copying throws, before
                    // the database is closed.
                    detachSqliteDatabase(connection);
                }
            }
            // The live database must be closed before its file can be replaced.
            runtime.closeDatabaseForExternalReplacement();
            databaseClosed = true;
            replaceSqliteDatabase(databaseFile, tempFile);
            swapped = true;
            // Reopening after the swap is required; a failure here is treated as an abort even
            // though the purged file is already in place.
            if (runtime.reopenDatabaseAfterExternalReplacement() != CoreProtectRuntime.ReloadResult.SUCCESS) {
                throw new IllegalStateException("Unable to reopen CoreProtect database after SQLite purge.");
            }
            return removed;
        } catch (Exception e) {
            // Whatever failed, the database is closed if still open, reopened, and the exception
            // is rethrown so execute reports it.
            ErrorReporter.report(e, false);
            if (!swapped) {
                deleteSqliteDatabaseFiles(tempFile);
            }
            if (!databaseClosed) {
                runtime.closeDatabaseForExternalReplacement();
            }
            runtime.reopenDatabaseAfterExternalReplacement();
            throw e;
        }
    }

    /**
     * Creates the temp file with the full schema under the same prefix, so the copy can read
     * target column lists from it.
     */
    private static void createSqlitePurgeDatabase(Path tempFile, String prefix) throws Exception {
        Path parent = tempFile.getParent();
        if (parent != null) {
            Files.createDirectories(parent);
        }
        Jdbi.create("jdbc:sqlite:" + tempFile).useHandle(handle -> {
            handle.execute("PRAGMA foreign_keys = ON");
            // Rollback-journal mode keeps the new file free of a write-ahead log, so the single
            // file can be moved as a whole.
            handle.execute("PRAGMA journal_mode = DELETE");
            handle.execute("PRAGMA synchronous = NORMAL");
            // Waits up to 5,000 ms for a lock before a statement fails.
            handle.execute("PRAGMA busy_timeout = 5000");
            DatabaseBootstrap.initializeSchema(handle, prefix, false);
        });
    }

    /**
     * Copies each table of DATABASE_TABLES in order and, for purge tables only, adds the
     * difference between source and copied row counts; e.g. 1,000 block rows of which 700 are kept
     * adds 300.
     */
    private static int copySqlitePurgeData(Connection connection, String prefix, PurgeRequest request, PlatformSender sender) throws Exception {
        int removed = 0;
        for (String table : DATABASE_TABLES) {
            String displayName = table.replace('_', ' ');
            // Progress is announced for every table, database_lock included, even though that
            // table is not copied.
            Messages.sendGlobalMessage(sender, Phrase.build(Phrase.PURGE_PROCESSING, displayName));
            if (table.equals("database_lock")) {
                // database_lock is left empty in the new file.
                continue;
            }
            boolean copied = copySqliteTable(connection, prefix, table, request, false, false);
            // A failed copy falls back once to a repair copy; if that also fails, the whole purge
            // aborts with an IllegalStateException before the original file is touched.
            if (!copied) {
                Messages.sendGlobalMessage(sender, Phrase.build(Phrase.PURGE_ERROR, displayName));
                Messages.sendGlobalMessage(sender, Phrase.build(Phrase.PURGE_REPAIRING));
                copied = repairSqliteTable(connection, prefix, table, request);
                if (!copied) {
                    throw new IllegalStateException("Unable to repair SQLite purge table: " + table);
                }
            }
            if (PURGE_TABLES.contains(table)) {
                removed += countRows(connection, prefix + table) - countRows(connection, "tmp_db." + prefix + table);
            }
        }
        return removed;
    }

    /**
     * Inserts into the temp table every source row that does not match the purge condition, and
     * returns false after reporting any error. notIndexed and copyAll are set only by the repair
     * path.
     */
    private static boolean copySqliteTable(Connection connection, String prefix, String table, PurgeRequest request, boolean notIndexed, boolean copyAll) {
        String sourceTable = prefix + table;
        String targetTable = "tmp_db." + prefix + table;
        try {
            // Columns come from the temp table made by the current schema, so only columns present
            // there are copied, in the same order on both sides.
            String columns = columns(connection, targetTable);
            String selectColumns = selectColumns(columns, "t");
            SqlCondition condition = copyAll ? SqlCondition.empty() : purgeCondition(table, "t", prefix, request);
            StringBuilder sql = new StringBuilder("INSERT INTO ").append(targetTable)
                    .append(" (").append(columns).append(") SELECT ").append(selectColumns)
                    .append(" FROM ").append(sourceTable).append(" t");
            // NOT INDEXED makes SQLite read the source table without using its indexes.
            if (notIndexed) {
                sql.append(" NOT INDEXED");
            }
            if (condition.hasCondition()) {
                // Rows are kept by negating the condition; e.g. with only time < ? set to a
                // cutoff, every row with a time at or after it is copied.
                sql.append(" WHERE NOT (").append(condition.sql()).append(")");
            }
            try (PreparedStatement statement = connection.prepareStatement(sql.toString())) {
                // Binding starts at index 1 because the condition holds the only parameters in the
                // statement.
                condition.bind(statement, 1);
                statement.executeUpdate();
            }
            return true;
        } catch (Exception e) {
            ErrorReporter.report(e, false);
            return false;
        }
    }

    /**
     * Second attempt after a failed copy: clears any partial rows in the temp table, rebuilds the
     * source indexes, copies every row with a full scan, then deletes the purged rows from the
     * copy. Errors in the first two steps are only reported; the copy and the delete decide the
     * result.
     */
    private static boolean repairSqliteTable(Connection connection, String prefix, String table, PurgeRequest request) {
        String sourceTable = prefix + table;
        String targetTable = "tmp_db." + prefix + table;
        try (Statement statement = connection.createStatement()) {
            statement.executeUpdate("DELETE FROM " + targetTable);
        } catch (Exception e) {
            ErrorReporter.report(e, false);
        }
        try (Statement statement = connection.createStatement()) {
            statement.executeUpdate("REINDEX " + sourceTable);
        } catch (Exception e) {
            ErrorReporter.report(e, false);
        }
        if (!copySqliteTable(connection, prefix, table, request, true, true)) {
            return false;
        }
        // The delete uses conditions that look up world and type ids in the temp database, since
        // the rows now live there.
        return deleteSqliteTempPurgedRows(connection, prefix, table, request);
    }

    private static boolean deleteSqliteTempPurgedRows(Connection connection, String prefix, String table, PurgeRequest request) {
        // No alias is used because the DELETE names the table directly, and the lookups target the
        // tmp_db copies of world and type_map.
        SqlCondition condition = purgeCondition(table, null, "tmp_db." + prefix, request);
        if (!condition.hasCondition()) {
            // Tables with no purge condition are kept whole, which counts as success.
            return true;
        }
        try (PreparedStatement statement = connection.prepareStatement("DELETE FROM tmp_db." + prefix + table + " WHERE " + condition.sql())) {
            condition.bind(statement, 1);
            statement.executeUpdate();
            return true;
        } catch (Exception e) {
            ErrorReporter.report(e, false);
            return false;
        }
    }

    /**
     * Builds the WHERE text that marks rows for removal, with its parameters in placeholder order.
     * Non-purge tables, and purge tables other than block when include types are set, get an empty
     * condition and are copied whole.
     */
    private static SqlCondition purgeCondition(String table, String alias, String prefix, PurgeRequest request) {
        if (!PURGE_TABLES.contains(table)) {
            return SqlCondition.empty();
        }
        boolean hasBlockRestriction = !request.includeTypesLower.isEmpty();
        if (hasBlockRestriction && !RESTRICT_TABLES.contains(table)) {
            return SqlCondition.empty();
        }
        // An alias yields qualified columns such as t.time; a null or blank alias leaves them
        // bare.
        String columnPrefix = alias == null || alias.isBlank() ? "" : alias + ".";
        List<Object> params = new ArrayList<>();
        StringBuilder sql = new StringBuilder(columnPrefix).append("time < ?");
        // Milliseconds become whole seconds by integer division, e.g. 90,500 ms gives 90.
        params.add(request.toMillis / 1000L);
        // A zero fromMillis means no lower bound, so the window reaches back to the earliest row.
        if (request.fromMillis > 0L) {
            sql.append(" AND ").append(columnPrefix).append("time >= ?");
            params.add(request.fromMillis / 1000L);
        }
        if (request.worldName != null && WORLD_TABLES.contains(table)) {
            // The world id is found by a case-insensitive name match in the world table under the
            // given prefix.
            sql.append(" AND ").append(columnPrefix)
                    .append("wid = (SELECT id FROM ").append(prefix)
                    .append("world WHERE world = ? COLLATE NOCASE)");
            params.add(request.worldName);
        }
        if (hasBlockRestriction && RESTRICT_TABLES.contains(table)) {
            // Restricts block rows to type ids whose type_map names match any include type.
            SqlCondition typeCondition = typeRestrictionCondition(prefix + "type_map", request.includeTypesLower);
            sql.append(" AND ").append(columnPrefix).append("type IN (").append(typeCondition.sql()).append(")");
            params.addAll(typeCondition.params());
        }
        return new SqlCondition(sql.toString(), params);
    }

    /**
     * Produces a subquery of type_map ids; e.g. {stone} gives SELECT id FROM the table WHERE
     * (LOWER(COALESCE(type, '')) = ? OR LOWER(COALESCE(type, '')) LIKE ? ESCAPE '~') with
     * parameters stone and %:stone. An empty set leaves out the WHERE and so selects every id.
     */
    private static SqlCondition typeRestrictionCondition(String typeMapTable, Set<String> includeTypes) {
        List<Object> params = new ArrayList<>();
        StringBuilder sql = new StringBuilder("SELECT id FROM ").append(typeMapTable);
        if (!includeTypes.isEmpty()) {
            sql.append(" WHERE ");
        }
        int index = 0;
        for (String type : includeTypes) {
            if (index > 0) {
                sql.append(" OR ");
            }
            sql.append("(");
            List<String> patterns = exactTypePatterns(type);
            for (int i = 0; i < patterns.size(); i++) {
                if (i > 0) {
                    sql.append(" OR ");
                }
                String pattern = patterns.get(i);
                // Patterns holding % need LIKE; a plain name is compared by equality, so
                // underscores in it are not wildcards.
                if (pattern.contains("%")) {
                    sql.append("LOWER(COALESCE(type, '')) LIKE ? ESCAPE '~'");
                } else {
                    sql.append("LOWER(COALESCE(type, '')) = ?");
                }
                params.add(pattern);
            }
            sql.append(")");
            index++;
        }
        return new SqlCondition(sql.toString(), params);
    }

    /**
     * Reads column names from result metadata; LIMIT 0 returns no rows, so the cost does not grow
     * with table size. Names are joined by commas in table order.
     */
    private static String columns(Connection connection, String table) throws Exception {
        try (Statement statement = connection.createStatement();
             ResultSet resultSet = statement.executeQuery("SELECT * FROM " + table + " LIMIT 0")) {
            ResultSetMetaData metaData = resultSet.getMetaData();
            StringBuilder columns = new StringBuilder();
            for (int i = 1; i <= metaData.getColumnCount(); i++) {
                if (columns.length() > 0) {
                    columns.append(",");
                }
                columns.append(metaData.getColumnName(i));
            }
            return columns.toString();
        }
    }

    /**
     * Prefixes each name with the alias, e.g. id,time with t gives t.id,t.time.
     */
    private static String selectColumns(String columns, String alias) {
        StringBuilder select = new StringBuilder();
        for (String column : columns.split(",")) {
            if (select.length() > 0) {
                select.append(",");
            }
            select.append(alias).append(".").append(column);
        }
        return select.toString();
    }

    /**
     * Any error is reported and counted as 0 rows, so the purge continues.
     */
    private static int countRows(Connection connection, String table) {
        try (Statement statement = connection.createStatement();
             ResultSet resultSet = statement.executeQuery("SELECT COUNT(*) FROM " + table)) {
            return resultSet.next() ? resultSet.getInt(1) : 0;
        } catch (Exception e) {
            ErrorReporter.report(e, false);
            return 0;
        }
    }

    private static void attachSqliteDatabase(Connection connection, Path tempFile) throws Exception {
        // The file path is passed as a bound parameter, which ATTACH accepts as an expression.
        try (PreparedStatement statement = connection.prepareStatement("ATTACH DATABASE ? AS tmp_db")) {
            statement.setString(1, tempFile.toString());
            statement.execute();
        }
    }

    /**
     * Errors are reported but not thrown, so a failed detach cannot replace the exception of the
     * copy it follows.
     */
    private static void detachSqliteDatabase(Connection connection) {
        try (Statement statement = connection.createStatement()) {
            statement.execute("DETACH DATABASE tmp_db");
        } catch (Exception e) {
            ErrorReporter.report(e, false);
        }
    }

    /**
     * Removes the old file's -wal and -shm files first so they are not paired with the new file,
     * then moves the temp file over the original.
     */
    private static void replaceSqliteDatabase(Path databaseFile, Path tempFile) throws Exception {
        deleteSqliteSidecarFiles(databaseFile);
        try {
            Files.move(tempFile, databaseFile, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (AtomicMoveNotSupportedException ignored) {
            Files.move(tempFile, databaseFile, StandardCopyOption.REPLACE_EXISTING);
        }
        // Clears any sidecar files the temp file left behind.
        deleteSqliteSidecarFiles(tempFile);
    }

    /**
     * Removes the database file and its -wal and -shm sidecars; missing files are not an error.
     */
    private static void deleteSqliteDatabaseFiles(Path databaseFile) throws Exception {
        Files.deleteIfExists(databaseFile);
        deleteSqliteSidecarFiles(databaseFile);
    }

    private static void deleteSqliteSidecarFiles(Path databaseFile) throws Exception {
        Files.deleteIfExists(Path.of(databaseFile.toString() + "-wal"));
        Files.deleteIfExists(Path.of(databaseFile.toString() + "-shm"));
    }

    /**
     * Turns the arguments into a PurgeRequest, or into one carrying error messages at the first
     * failed check. Only time, world, include types and #optimize reach the request; users,
     * excludes and actions stay empty and every action category is selected.
     */
    private static PurgeRequest parseRequest(PlatformSender sender, List<String> args, CoreProtectDatabase database, CoreProtectConfig config) {
        if (args == null || args.isEmpty()) {
            return PurgeRequest.error(Phrase.build(Phrase.MISSING_PARAMETERS, "/co purge t:<time>"));
        }
        // Any token with a colon whose key is not time, radius or an include key is rejected here,
        // naming the token.
        String unsupportedArgument = findUnsupportedPurgeArgument(args);
        if (unsupportedArgument != null) {
            return PurgeRequest.error(Phrase.build(Phrase.INVALID_PARAMETER, unsupportedArgument), Phrase.build(Phrase.MISSING_PARAMETERS, "/co help purge"));
        }
        if (hasPrefixedParameter(args, "a:", "action:")) {
            return PurgeRequest.error(Phrase.build(Phrase.ACTION_NOT_SUPPORTED));
        }

        TimeRange time = parseTime(args);
        // The two time values may come in either order; the larger one is the older edge.
        long olderSeconds = Math.max(time.firstSeconds, time.secondSeconds);
        long newerSeconds = Math.min(time.firstSeconds, time.secondSeconds);
        if (olderSeconds <= 0L) {
            return PurgeRequest.error(Phrase.build(Phrase.MISSING_PARAMETERS, "/co purge t:<time>"));
        }
        // Example: t:30d-60d gives older 5,184,000 and newer 2,592,000 seconds, so rows from 60 to
        // 30 days ago are purged. A lone t:30d has no second value, so the window ends 30 days ago
        // and reaches back to the earliest row.
        boolean hasRange = time.secondSeconds > 0L;
        long endSeconds = hasRange ? newerSeconds : olderSeconds;
        long startSeconds = hasRange ? olderSeconds : 0L;
        boolean player = sender.isPlayer();
        // The minimum applies to the window's recent edge: a player cannot purge anything newer
        // than 30 days, and the console nothing newer than 24 hours.
        if (player && endSeconds < MIN_PLAYER_SECONDS) {
            return PurgeRequest.error(Phrase.build(Phrase.PURGE_MINIMUM_TIME, "30", "{1}"));
        }
        if (!player && endSeconds < MIN_CONSOLE_SECONDS) {
            return PurgeRequest.error(Phrase.build(Phrase.PURGE_MINIMUM_TIME, "24", "{2}"));
        }

        WorldSelection world = parseWorld(args);
        if (world.invalid) {
            return PurgeRequest.error(Phrase.build(Phrase.INVALID_WORLD));
        }
        // A named world must already exist in the world table; the check runs in its own database
        // handle.
        if (world.worldName != null && database != null && config != null) {
            String prefix = Objects.requireNonNullElse(config.tablePrefixEffective(), "");
            boolean worldMissing = database.jdbi().withHandle(handle ->
                    QueryFilterIds.resolve(handle, prefix, world.worldName, Set.of(), Set.of(), Set.of(), Set.of()).worldUnsatisfiable());
            if (worldMissing) {
                return PurgeRequest.error(Phrase.build(Phrase.WORLD_NOT_FOUND, WorldNames.display(world.worldName)));
            }
        }

        // Every include alias feeds one set, and only tokens that look like type names are kept.
        Set<String> includeTypes = parseTypedList(args, "i:", "include:", "item:", "items:", "b:", "block:", "blocks:");
        LookupTypeFilters.TypeValidation typeValidation = LookupTypeFilters.validate(includeTypes, Set.of());
        if (typeValidation.error() != null) {
            return PurgeRequest.error(typeValidation.error());
        }
        // Entity types among the includes are rejected.
        if (typeValidation.hasEntity()) {
            return PurgeRequest.error(Phrase.build(Phrase.ACTION_NOT_SUPPORTED));
        }
        includeTypes = typeValidation.includes();

        long nowMillis = System.currentTimeMillis();
        // Converts the window to epoch milliseconds, clamped at 0; e.g. a start of 60 days gives
        // now minus 5,184,000,000 ms. A zero start leaves fromMillis at 0, which later code reads
        // as no lower bound.
        long fromMillis = startSeconds > 0L ? Math.max(0L, nowMillis - startSeconds * 1000L) : 0L;
        long toMillis = Math.max(0L, nowMillis - endSeconds * 1000L);
        return new PurgeRequest(List.of(), world.worldName, fromMillis, toMillis,
                Set.of(), Set.of(), includeTypes, Set.of(),
                ActionSelection.all(), hasFlag(args, "#optimize"));
    }

    /**
     * In-place delete path for databases other than SQLite. With include types set only the block
     * table is purged; otherwise each table is purged in turn and the update counts are summed.
     */
    private static int purgeTables(CoreProtectDatabase database, CoreProtectConfig config, PurgeRequest request) {
        String prefix = Objects.requireNonNullElse(config.tablePrefixEffective(), "");
        int removed = 0;
        boolean hasBlockRestriction = !request.includeTypesLower.isEmpty();

        if (request.actions.purgeLog()) {
            // With an action filter, the block table is touched only when at least one filtered
            // action maps to a block action id.
            if (!request.actions.hasActionFilter() || !logActionIds(request.actions.logActions).isEmpty()) {
                removed += purgeLogTable(database, prefix, request);
            }
            // Item rows are removed when no filter is set or when the filter names item.
            if (!hasBlockRestriction && (!request.actions.hasActionFilter() || request.actions.logActions.contains("item"))) {
                removed += purgeItemTable(database, prefix, request);
            }
        }
        if (!hasBlockRestriction && request.actions.purgeContainer()) {
            removed += purgeContainerTable(database, prefix, request);
        }
        if (!hasBlockRestriction && request.actions.purgeChat()) {
            removed += purgeMessageTable(database, prefix + "chat", request);
        }
        if (!hasBlockRestriction && request.actions.purgeCommand()) {
            removed += purgeMessageTable(database, prefix + "command", request);
        }
        if (!hasBlockRestriction && request.actions.purgeSession()) {
            removed += purgeSessionTable(database, prefix + "session", request);
        }
        if (!hasBlockRestriction && request.actions.purgeSign()) {
            removed += purgeSignTable(database, prefix + "sign", request);
        }
        return removed;
    }

    /**
     * Selects ids of block rows older than the cutoff, joined to user, world and type_map so that
     * name filters apply, then deletes those ids. Left joins keep rows whose user, world or type
     * has no match, so they are still purged when no such filter is set.
     */
    private static int purgeLogTable(CoreProtectDatabase database, String prefix, PurgeRequest request) {
        StringBuilder select = new StringBuilder()
                .append("SELECT b.id FROM ").append(prefix).append("block b ")
                .append("LEFT JOIN ").append(prefix).append("user u ON b.user = u.id ")
                .append("LEFT JOIN ").append(prefix).append("world w ON b.wid = w.id ")
                .append("LEFT JOIN ").append(prefix).append("type_map m ON b.type = m.id ")
                .append("WHERE b.time < :toSeconds");
        Map<String, Object> binds = new HashMap<>();
        binds.put("toSeconds", request.toMillis / 1000L);
        appendCommonFilters(select, binds, request, "b", "u", "w");
        if (request.actions.hasActionFilter()) {
            select.append(" AND b.action IN (<actions>)");
        }
        appendMaterialTypeFilters(select, binds, request.includeTypesLower, request.excludeTypesLower, "m.type");
        // The select is wrapped in a derived table named purge_ids, which lets MySQL delete from
        // the same table the subquery reads.
        return executeDelete(database, "DELETE FROM " + prefix + "block WHERE id IN (SELECT id FROM (" + select + ") purge_ids)",
                binds, request, logActionIds(request.actions.logActions), Set.of(), Set.of());
    }

    /**
     * Same shape as purgeLogTable, applied to the item table and without any action filter.
     */
    private static int purgeItemTable(CoreProtectDatabase database, String prefix, PurgeRequest request) {
        StringBuilder select = new StringBuilder()
                .append("SELECT i.id FROM ").append(prefix).append("item i ")
                .append("LEFT JOIN ").append(prefix).append("user u ON i.user = u.id ")
                .append("LEFT JOIN ").append(prefix).append("world w ON i.wid = w.id ")
                .append("LEFT JOIN ").append(prefix).append("type_map m ON i.type = m.id ")
                .append("WHERE i.time < :toSeconds");
        Map<String, Object> binds = new HashMap<>();
        binds.put("toSeconds", request.toMillis / 1000L);
        appendCommonFilters(select, binds, request, "i", "u", "w");
        appendMaterialTypeFilters(select, binds, request.includeTypesLower, request.excludeTypesLower, "m.type");
        return executeDelete(database, "DELETE FROM " + prefix + "item WHERE id IN (SELECT id FROM (" + select + ") purge_ids)",
                binds, request, Set.of(), Set.of(), Set.of());
    }

    /**
     * Container rows get the same filters, with container action names mapped to ids for the
     * <actions> list.
     */
    private static int purgeContainerTable(CoreProtectDatabase database, String prefix, PurgeRequest request) {
        StringBuilder select = new StringBuilder()
                .append("SELECT c.id FROM ").append(prefix).append("container c ")
                .append("LEFT JOIN ").append(prefix).append("user u ON c.user = u.id ")
                .append("LEFT JOIN ").append(prefix).append("world w ON c.wid = w.id ")
                .append("LEFT JOIN ").append(prefix).append("type_map m ON c.type = m.id ")
                .append("WHERE c.time < :toSeconds");
        Map<String, Object> binds = new HashMap<>();
        binds.put("toSeconds", request.toMillis / 1000L);
        appendCommonFilters(select, binds, request, "c", "u", "w");
        if (request.actions.hasActionFilter()) {
            select.append(" AND c.action IN (<actions>)");
        }
        appendMaterialTypeFilters(select, binds, request.includeTypesLower, request.excludeTypesLower, "m.type");
        return executeDelete(database, "DELETE FROM " + prefix + "container WHERE id IN (SELECT id FROM (" + select + ") purge_ids)",
                binds, request, containerActionIds(request.actions.containerActions), Set.of(), Set.of());
    }

    private static int purgeMessageTable(CoreProtectDatabase database, String tableName, PurgeRequest request) {
        // Recovers the prefix by cutting off the trailing table name, e.g. co_chat gives co_ and
        // co_command gives co_.
        String prefix = tableName.substring(0, tableName.lastIndexOf(tableName.endsWith("chat") ? "chat" : "command"));
        String alias = "t";
        StringBuilder select = new StringBuilder()
                .append("SELECT ").append(alias).append(".id FROM ").append(tableName).append(" ").append(alias).append(" ")
                .append("LEFT JOIN ").append(prefix).append("user u ON ").append(alias).append(".user = u.id ")
                .append("LEFT JOIN ").append(prefix).append("world w ON ").append(alias).append(".wid = w.id ")
                .append("WHERE ").append(alias).append(".time < :toSeconds");
        Map<String, Object> binds = new HashMap<>();
        binds.put("toSeconds", request.toMillis / 1000L);
        appendCommonFilters(select, binds, request, alias, "u", "w");
        return executeDelete(database, "DELETE FROM " + tableName + " WHERE id IN (SELECT id FROM (" + select + ") purge_ids)",
                binds, request, Set.of(), Set.of(), Set.of());
    }

    private static int purgeSessionTable(CoreProtectDatabase database, String tableName, PurgeRequest request) {
        // The prefix is the table name minus session, e.g. co_session gives co_.
        String prefix = tableName.substring(0, tableName.length() - "session".length());
        StringBuilder select = new StringBuilder()
                .append("SELECT s.id FROM ").append(tableName).append(" s ")
                .append("LEFT JOIN ").append(prefix).append("user u ON s.user = u.id ")
                .append("LEFT JOIN ").append(prefix).append("world w ON s.wid = w.id ")
                .append("WHERE s.time < :toSeconds");
        Map<String, Object> binds = new HashMap<>();
        binds.put("toSeconds", request.toMillis / 1000L);
        appendCommonFilters(select, binds, request, "s", "u", "w");
        // Session actions are raw integers; the filter is added only when there is at least one.
        if (request.actions.hasActionFilter() && !request.actions.sessionActions.isEmpty()) {
            select.append(" AND s.action IN (<actions>)");
        }
        return executeDelete(database, "DELETE FROM " + tableName + " WHERE id IN (SELECT id FROM (" + select + ") purge_ids)",
                binds, request, request.actions.sessionActions, Set.of(), Set.of());
    }

    private static int purgeSignTable(CoreProtectDatabase database, String tableName, PurgeRequest request) {
        // Sign rows get only the time, world and user filters.
        String prefix = tableName.substring(0, tableName.length() - "sign".length());
        StringBuilder select = new StringBuilder()
                .append("SELECT s.id FROM ").append(tableName).append(" s ")
                .append("LEFT JOIN ").append(prefix).append("user u ON s.user = u.id ")
                .append("LEFT JOIN ").append(prefix).append("world w ON s.wid = w.id ")
                .append("WHERE s.time < :toSeconds");
        Map<String, Object> binds = new HashMap<>();
        binds.put("toSeconds", request.toMillis / 1000L);
        appendCommonFilters(select, binds, request, "s", "u", "w");
        return executeDelete(database, "DELETE FROM " + tableName + " WHERE id IN (SELECT id FROM (" + select + ") purge_ids)",
                binds, request, Set.of(), Set.of(), Set.of());
    }

    /**
     * Filters this table by time and by its own user column, with no joins to other tables.
     */
    private static int purgeUsernameTable(CoreProtectDatabase database, String tableName, PurgeRequest request) {
        StringBuilder select = new StringBuilder("SELECT id FROM ").append(tableName).append(" WHERE time < :toSeconds");
        Map<String, Object> binds = new HashMap<>();
        binds.put("toSeconds", request.toMillis / 1000L);
        if (request.fromMillis > 0L) {
            select.append(" AND time >= :fromSeconds");
            binds.put("fromSeconds", request.fromMillis / 1000L);
        }
        if (!request.usersLower.isEmpty()) {
            select.append(" AND LOWER(user) IN (<users>)");
        }
        if (!request.excludeUsersLower.isEmpty()) {
            select.append(" AND LOWER(user) NOT IN (<excludeUsers>)");
        }
        return executeDelete(database, "DELETE FROM " + tableName + " WHERE id IN (SELECT id FROM (" + select + ") purge_ids)",
                binds, request, Set.of(), Set.of(), Set.of());
    }

    /**
     * Appends the lower time bound, the world name, and the user include or exclude lists; the
     * <users> and <excludeUsers> lists are bound by executeDelete when non-empty.
     */
    private static void appendCommonFilters(StringBuilder sql, Map<String, Object> binds, PurgeRequest request, String tableAlias, String userAlias, String worldAlias) {
        if (request.fromMillis > 0L) {
            sql.append(" AND ").append(tableAlias).append(".time >= :fromSeconds");
            binds.put("fromSeconds", request.fromMillis / 1000L);
        }
        if (request.worldName != null) {
            // The world is compared by name through the joined world row.
            sql.append(" AND ").append(worldAlias).append(".world = :world");
            binds.put("world", request.worldName);
        }
        if (!request.usersLower.isEmpty()) {
            sql.append(" AND LOWER(").append(userAlias).append(".user) IN (<users>)");
        }
        if (!request.excludeUsersLower.isEmpty()) {
            sql.append(" AND LOWER(").append(userAlias).append(".user) NOT IN (<excludeUsers>)");
        }
    }

    /**
     * Adds include LIKE filters and then exclude LIKE filters on the data column.
     */
    private static void appendDataTypeFilters(StringBuilder sql, Map<String, Object> binds, Set<String> includeTypes, Set<String> excludeTypes) {
        appendLikeTypeFilter(sql, binds, includeTypes, true, "include");
        appendLikeTypeFilter(sql, binds, excludeTypes, false, "exclude");
    }

    /**
     * Include types form one AND group of OR-ed alternatives; each exclude type adds its own AND
     * NOT group. Bind keys combine the prefix, type position and pattern position, e.g. include0_1
     * for the second pattern of the first type, so keys never repeat within one statement.
     */
    private static void appendLikeTypeFilter(StringBuilder sql, Map<String, Object> binds, Set<String> types, boolean include, String prefix) {
        if (types.isEmpty()) {
            return;
        }
        if (include) {
            sql.append(" AND (");
        }
        int index = 0;
        for (String type : types) {
            List<String> patterns = dataTypePatterns(type);
            if (include && index > 0) {
                sql.append(" OR ");
            }
            if (!include) {
                sql.append(" AND NOT (");
            } else {
                sql.append("(");
            }
            for (int i = 0; i < patterns.size(); i++) {
                if (i > 0) {
                    sql.append(" OR ");
                }
                String key = prefix + index + "_" + i;
                sql.append("LOWER(COALESCE(data, '')) LIKE :").append(key).append(" ESCAPE '~'");
                binds.put(key, patterns.get(i));
            }
            sql.append(")");
            index++;
        }
        if (include) {
            sql.append(")");
        }
    }

    /**
     * Include and exclude filters on item_type, with distinct key prefixes so both can share one
     * statement.
     */
    private static void appendItemTypeFilters(StringBuilder sql, Map<String, Object> binds, Set<String> includeTypes, Set<String> excludeTypes) {
        appendExactTypeFilter(sql, binds, includeTypes, true, "includeItem");
        appendExactTypeFilter(sql, binds, excludeTypes, false, "excludeItem");
    }

    /**
     * Include and exclude filters on the given column, with distinct key prefixes so both can
     * share one statement.
     */
    private static void appendMaterialTypeFilters(StringBuilder sql, Map<String, Object> binds, Set<String> includeTypes, Set<String> excludeTypes, String column) {
        appendMaterialTypeFilter(sql, binds, includeTypes, true, "includeMaterial", column);
        appendMaterialTypeFilter(sql, binds, excludeTypes, false, "excludeMaterial", column);
    }

    /**
     * Example with include {stone, dirt} on m.type: AND ((... = :includeMaterial0_0 OR ... LIKE
     * :includeMaterial0_1 ESCAPE '~') OR (... = :includeMaterial1_0 OR ... LIKE
     * :includeMaterial1_1 ESCAPE '~')).
     */
    private static void appendMaterialTypeFilter(StringBuilder sql, Map<String, Object> binds, Set<String> types, boolean include, String prefix, String column) {
        if (types.isEmpty()) {
            return;
        }
        if (include) {
            sql.append(" AND (");
        }
        int index = 0;
        for (String type : types) {
            List<String> patterns = exactTypePatterns(type);
            if (include && index > 0) {
                sql.append(" OR ");
            }
            if (!include) {
                sql.append(" AND NOT (");
            } else {
                sql.append("(");
            }
            for (int i = 0; i < patterns.size(); i++) {
                if (i > 0) {
                    sql.append(" OR ");
                }
                String key = prefix + index + "_" + i;
                // Only the namespaced pattern holds %, so it alone uses LIKE.
                if (patterns.get(i).contains("%")) {
                    sql.append("LOWER(COALESCE(").append(column).append(", '')) LIKE :").append(key).append(" ESCAPE '~'");
                } else {
                    sql.append("LOWER(COALESCE(").append(column).append(", '')) = :").append(key);
                }
                binds.put(key, patterns.get(i));
            }
            sql.append(")");
            index++;
        }
        if (include) {
            sql.append(")");
        }
    }

    /**
     * Same structure as appendMaterialTypeFilter, but fixed to the item_type column.
     */
    private static void appendExactTypeFilter(StringBuilder sql, Map<String, Object> binds, Set<String> types, boolean include, String prefix) {
        if (types.isEmpty()) {
            return;
        }
        if (include) {
            sql.append(" AND (");
        }
        int index = 0;
        for (String type : types) {
            List<String> patterns = exactTypePatterns(type);
            if (include && index > 0) {
                sql.append(" OR ");
            }
            if (!include) {
                sql.append(" AND NOT (");
            } else {
                sql.append("(");
            }
            for (int i = 0; i < patterns.size(); i++) {
                if (i > 0) {
                    sql.append(" OR ");
                }
                String key = prefix + index + "_" + i;
                if (patterns.get(i).contains("%")) {
                    sql.append("LOWER(COALESCE(item_type, '')) LIKE :").append(key).append(" ESCAPE '~'");
                } else {
                    sql.append("LOWER(COALESCE(item_type, '')) = :").append(key);
                }
                binds.put(key, patterns.get(i));
            }
            sql.append(")");
            index++;
        }
        if (include) {
            sql.append(")");
        }
    }

    /**
     * Runs one update in its own handle: first the named scalar binds, then each list placeholder,
     * bound only when its set is non-empty. Returns the update count reported by the driver.
     */
    private static int executeDelete(CoreProtectDatabase database, String sql, Map<String, Object> binds, PurgeRequest request,
                                     Set<?> actions, Set<String> includeItems, Set<String> excludeItems) {
        return database.jdbi().withHandle(handle -> {
            Update update = handle.createUpdate(sql);
            for (Map.Entry<String, Object> entry : binds.entrySet()) {
                update.bind(entry.getKey(), entry.getValue());
            }
            if (!request.usersLower.isEmpty()) {
                update.bindList("users", request.usersLower);
            }
            if (!request.excludeUsersLower.isEmpty()) {
                update.bindList("excludeUsers", request.excludeUsersLower);
            }
            if (!actions.isEmpty()) {
                update.bindList("actions", actions);
            }
            if (!includeItems.isEmpty()) {
                update.bindList("includeItems", includeItems);
            }
            if (!excludeItems.isEmpty()) {
                update.bindList("excludeItems", excludeItems);
            }
            return update.execute();
        });
    }

    /**
     * Runs OPTIMIZE LOCAL TABLE on each table in turn, each in a separate handle; LOCAL keeps the
     * statement out of MySQL's binary log. Non-MySQL databases return at once.
     */
    private static void optimize(CoreProtectDatabase database, CoreProtectConfig config) {
        String prefix = Objects.requireNonNullElse(config.tablePrefixEffective(), "");
        if (!database.isMysql()) {
            return;
        }
        for (String table : List.of("database_lock", "version", "user", "username_log", "world", "type_map", "data_map", "block", "container", "item", "chat", "command", "session", "sign")) {
            database.jdbi().useHandle(handle -> handle.execute("OPTIMIZE LOCAL TABLE " + prefix + table));
        }
    }

    /**
     * Splits the first time value into at most two parts, on a hyphen if present and otherwise on
     * a comma; e.g. 1d,2d gives 86,400 and 172,800. A missing or blank time gives 0 and 0, which
     * parseRequest rejects.
     */
    private static TimeRange parseTime(List<String> args) {
        String token = firstValue(args, "t:", "time:");
        if (token == null || token.isBlank()) {
            return new TimeRange(0L, 0L);
        }
        String normalized = normalize(token);
        String[] rangeParts = normalized.contains("-") ? normalized.split("-", 2) : normalized.split(",", 2);
        long first = parseDurationSeconds(rangeParts[0]);
        long second = rangeParts.length > 1 ? parseDurationSeconds(rangeParts[1]) : 0L;
        return new TimeRange(first, second);
    }

    /**
     * Sums every number-unit pair found, so 2w3d gives 1,209,600 + 259,200 = 1,468,800 seconds. A
     * bare number counts as seconds, fractions are allowed (1.5h is 5,400), and text the pattern
     * does not match is skipped.
     */
    private static long parseDurationSeconds(String value) {
        if (value == null || value.isBlank()) {
            return 0L;
        }
        long total = 0L;
        // mo is tried before the single letters, so 2mo reads as months (5,184,000 seconds) rather
        // than two minutes followed by a stray o.
        Matcher matcher = Pattern.compile("(\\d+(?:\\.\\d+)?)(mo|[ywdhms]?)").matcher(value.toLowerCase(Locale.ROOT));
        while (matcher.find()) {
            double amount = Double.parseDouble(matcher.group(1));
            String unit = matcher.group(2);
            double multiplier = switch (unit) {
                case "y" -> 31_536_000D;
                case "mo" -> 2_592_000D;
                case "w" -> 604_800D;
                case "d" -> 86_400D;
                case "h" -> 3_600D;
                case "m" -> 60D;
                default -> 1D;
            };
            // Each term is truncated to whole seconds before it is added.
            total += (long) (amount * multiplier);
        }
        return total;
    }

    /**
     * Values meaning all worlds clear the selection, and a plain number is marked invalid. A
     * leading # is dropped, e.g. #world_nether names world_nether; names go through
     * WorldNames.normalize from the original text, not the lowercased copy.
     */
    private static WorldSelection parseWorld(List<String> args) {
        String value = firstValue(args, "r:", "radius:");
        if (value == null) {
            return new WorldSelection(null, false);
        }
        String lower = normalize(value);
        if (lower.equals("#global") || lower.equals("global") || lower.equals("off") || lower.equals("-1") || lower.equals("none") || lower.equals("false")) {
            return new WorldSelection(null, false);
        }
        if (lower.matches("\\d+")) {
            return new WorldSelection(null, true);
        }
        if (lower.startsWith("#") && lower.length() > 1) {
            return new WorldSelection(WorldNames.normalize(value.trim().substring(1)), false);
        }
        return new WorldSelection(WorldNames.normalize(value.trim()), false);
    }

    /**
     * Collects user names from the u:, user:, users: and p: keys in lower case, skipping #global;
     * insertion order is kept and duplicates merge.
     */
    private static Set<String> parseUsers(List<String> args) {
        Set<String> users = new LinkedHashSet<>();
        for (String value : values(args, "u:", "user:", "users:", "p:")) {
            for (String part : split(value)) {
                if (!part.equalsIgnoreCase("#global")) {
                    users.add(part.toLowerCase(Locale.ROOT));
                }
            }
        }
        return users;
    }

    /**
     * Gathers the values of all given keys, splits them on commas and keeps normalized tokens that
     * look like type names; e.g. i:Stone,#x,dirt gives stone and dirt.
     */
    private static Set<String> parseTypedList(List<String> args, String... prefixes) {
        Set<String> types = new LinkedHashSet<>();
        for (String value : values(args, prefixes)) {
            for (String part : split(value)) {
                if (looksLikeTypeName(part)) {
                    types.add(normalize(part));
                }
            }
        }
        return types;
    }

    /**
     * Takes from e: and exclude: only tokens that do not look like type names, such as those
     * starting with #, and lowercases them.
     */
    private static Set<String> parseExcludeUsers(List<String> args) {
        Set<String> users = new LinkedHashSet<>();
        for (String value : values(args, "e:", "exclude:")) {
            for (String part : split(value)) {
                if (!looksLikeTypeName(part)) {
                    users.add(part.toLowerCase(Locale.ROOT));
                }
            }
        }
        return users;
    }

    /**
     * Maps each action word, after dropping a leading # and turning - into _, to the categories it
     * selects; one word can add to several sets. A word that matches nothing sets invalid while
     * the other words still apply. With no action key, all categories are returned.
     */
    private static ActionSelection parseActions(List<String> args) {
        List<String> values = values(args, "a:", "action:");
        if (values.isEmpty()) {
            return ActionSelection.all();
        }
        Set<String> logActions = new LinkedHashSet<>();
        Set<String> containerActions = new LinkedHashSet<>();
        Set<Integer> sessionActions = new LinkedHashSet<>();
        boolean chat = false;
        boolean command = false;
        boolean sign = false;
        boolean username = false;
        boolean invalid = false;
        for (String value : values) {
            for (String rawPart : split(value)) {
                String part = rawPart.startsWith("#") ? rawPart.substring(1) : rawPart;
                // Because - becomes _, a word like -block arrives as _block, which is why the
                // removal forms are spelled with a leading or trailing underscore.
                part = normalize(part).replace('-', '_');
                boolean matched = false;
                if (part.equals("block") || part.equals("blocks") || part.equals("block_change")
                        || part.equals("change") || part.equals("changes")) {
                    logActions.add("block_break");
                    logActions.add("block_place");
                    matched = true;
                }
                if (part.equals("+block") || part.equals("+blocks") || part.equals("block+")
                        || part.equals("place") || part.equals("placed") || part.equals("block_place")) {
                    logActions.add("block_place");
                    matched = true;
                }
                if (part.equals("_block") || part.equals("_blocks") || part.equals("block_")
                        || part.equals("break") || part.equals("broke") || part.equals("remove")
                        || part.equals("destroy") || part.equals("block_break") || part.equals("block_remove")) {
                    logActions.add("block_break");
                    matched = true;
                }
                if (part.equals("click") || part.equals("clicked") || part.equals("interaction")
                        || part.equals("interactions") || part.equals("interact") || part.equals("use")
                        || part.equals("used") || part.equals("block_interaction") || part.equals("block_interact")) {
                    logActions.add("block_interaction");
                    matched = true;
                }
                if (part.equals("item") || part.equals("items") || part.equals("pickup") || part.equals("drop")) {
                    logActions.add("item");
                    matched = true;
                }
                if (part.equals("kill") || part.equals("kills") || part.equals("death") || part.equals("deaths")
                        || part.equals("entity_kill") || part.equals("entity_death")) {
                    logActions.add("kill");
                    matched = true;
                }
                if (part.equals("container") || part.equals("inventory")) {
                    containerActions.add("add");
                    containerActions.add("remove");
                    matched = true;
                }
                if (part.equals("+container") || part.equals("container+") || part.equals("container_add")) {
                    containerActions.add("add");
                    matched = true;
                }
                if (part.equals("_container") || part.equals("container_") || part.equals("container_remove")) {
                    containerActions.add("remove");
                    matched = true;
                }
                if (part.equals("chat") || part.equals("chats") || part.equals("message") || part.equals("messages")) {
                    chat = true;
                    matched = true;
                }
                if (part.equals("command") || part.equals("commands") || part.equals("cmd") || part.equals("cmds")) {
                    command = true;
                    matched = true;
                }
                if (part.equals("sign") || part.equals("signs")) {
                    sign = true;
                    matched = true;
                }
                if (part.equals("username") || part.equals("usernames") || part.equals("user") || part.equals("users")
                        || part.equals("name") || part.equals("names") || part.equals("uuid") || part.equals("uuids")
                        || part.equals("username_change") || part.equals("username_changes")
                        || part.equals("name_change") || part.equals("name_changes")) {
                    username = true;
                    matched = true;
                }
                if (part.equals("session") || part.equals("sessions") || part.equals("connection") || part.equals("connections")) {
                    // Session actions are stored as numbers: 1 is added for the login forms and 0
                    // for the logout forms, and both for the plain forms.
                    sessionActions.add(1);
                    sessionActions.add(0);
                    matched = true;
                }
                if (part.equals("+session") || part.equals("session+") || part.equals("login")
                        || part.equals("logins") || part.equals("+connection") || part.equals("connection+")) {
                    sessionActions.add(1);
                    matched = true;
                }
                if (part.equals("_session") || part.equals("session_") || part.equals("logout")
                        || part.equals("logouts") || part.equals("_connection") || part.equals("connection_")) {
                    sessionActions.add(0);
                    matched = true;
                }
                if (!matched) {
                    invalid = true;
                }
            }
        }
        return new ActionSelection(logActions, containerActions, sessionActions,
                chat, command, sign, username, true, invalid);
    }

    // Collects values for the given prefixes, including bare "key:" tokens and comma-continued values.
    private static List<String> values(List<String> args, String... prefixes) {
        // Example: [i:, stone,, dirt, t:30d] gives [stone,, dirt]. The bare key turns continuation
        // on, stone, keeps it on with its trailing comma, dirt ends it, and t:30d belongs to
        // another key.
        List<String> out = new ArrayList<>();
        boolean next = false;
        for (String raw : args == null ? List.<String>of() : args) {
            String token = raw == null ? "" : raw.trim();
            // Matching uses the normalized token, but values are taken from the trimmed original
            // and keep their case.
            String normalized = normalize(token);
            // An empty token breaks any continuation.
            if (token.isEmpty()) {
                next = false;
                continue;
            }
            if (isKeyOnly(normalized, prefixes)) {
                next = true;
                continue;
            }
            if (startsWithAny(normalized, prefixes)) {
                String value = stripPrefix(token, prefixes);
                if (!value.isBlank()) {
                    out.add(value);
                }
                next = value.trim().endsWith(",");
                continue;
            }
            if (next) {
                out.add(token);
                next = token.endsWith(",");
                continue;
            }
            next = false;
        }
        return out;
    }

    /**
     * Returns the first token with a colon whose key is not allowed, or null. Include keys may
     * continue into following tokens: a bare key or a trailing comma makes the next token part of
     * the list and exempts it from the check.
     */
    private static String findUnsupportedPurgeArgument(List<String> args) {
        boolean includeContinuation = false;
        for (String raw : args == null ? List.<String>of() : args) {
            String token = raw == null ? "" : raw.trim();
            if (token.isEmpty()) {
                continue;
            }
            String argument = normalize(token);
            if (includeContinuation) {
                includeContinuation = argument.endsWith(",");
                continue;
            }
            if (argument.equals("#optimize")) {
                continue;
            }
            if (startsWithAny(argument, "i:", "include:", "item:", "items:", "b:", "block:", "blocks:")) {
                String includeValues = stripPrefix(argument, "include:", "i:", "items:", "item:", "blocks:", "block:", "b:");
                includeContinuation = includeValues.isEmpty() || includeValues.endsWith(",");
                continue;
            }
            if (!startsWithAny(argument, "t:", "time:", "r:", "radius:") && argument.contains(":")) {
                return token;
            }
        }
        return null;
    }

    /**
     * True if any normalized argument begins with, or equals, one of the prefixes.
     */
    private static boolean hasPrefixedParameter(List<String> args, String... prefixes) {
        for (String raw : args == null ? List.<String>of() : args) {
            String argument = normalize(raw);
            if (startsWithAny(argument, prefixes) || isKeyOnly(argument, prefixes)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only the first collected value counts, so with a repeated t: the earliest one is used.
     */
    private static String firstValue(List<String> args, String... prefixes) {
        List<String> found = values(args, prefixes);
        return found.isEmpty() ? null : found.get(0);
    }

    /**
     * Splits on commas and drops blank parts, e.g. stone, ,dirt gives stone and dirt.
     */
    private static List<String> split(String value) {
        if (value == null || value.isBlank()) {
            return List.of();
        }
        List<String> out = new ArrayList<>();
        for (String part : value.split(",")) {
            String token = part.trim();
            if (!token.isEmpty()) {
                out.add(token);
            }
        }
        return out;
    }

    /**
     * The whole trimmed argument must equal the flag, ignoring case, so #OPTIMIZE matches but
     * #optimize2 does not.
     */
    private static boolean hasFlag(List<String> args, String flag) {
        for (String arg : args == null ? List.<String>of() : args) {
            if (flag.equalsIgnoreCase(arg == null ? "" : arg.trim())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Accepts only ASCII letters, digits, underscore, colon and hyphen, and nothing starting with
     * #; e.g. minecraft:oak_log passes, while #hopper and stone! fail.
     */
    private static boolean looksLikeTypeName(String token) {
        String value = token == null ? "" : token.trim();
        if (value.isEmpty() || value.startsWith("#")) {
            return false;
        }
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            boolean valid = (c >= 'a' && c <= 'z')
                    || (c >= 'A' && c <= 'Z')
                    || (c >= '0' && c <= '9')
                    || c == '_'
                    || c == ':'
                    || c == '-';
            if (!valid) {
                return false;
            }
        }
        return true;
    }

    /**
     * Patterns for a data column holding type=...; e.g. stone gives type=stone% and type=%:stone%,
     * while a namespaced name gives only its own prefix pattern.
     */
    private static List<String> dataTypePatterns(String type) {
        String escaped = escapeLike(type);
        if (type.indexOf(':') >= 0) {
            return List.of("type=" + escaped + "%");
        }
        return List.of("type=" + escaped + "%", "type=%:" + escaped + "%");
    }

    /**
     * A namespaced name is matched exactly; a bare one also matches any namespace, e.g. oak_log
     * gives oak_log and %:oak~_log. The exact form stays unescaped because it is compared by
     * equality.
     */
    private static List<String> exactTypePatterns(String type) {
        String escaped = escapeLike(type);
        if (type.indexOf(':') >= 0) {
            return List.of(type);
        }
        return List.of(type, "%:" + escaped);
    }

    private static String escapeLike(String value) {
        // The escape character is doubled first so that escapes added afterwards are not escaped
        // again; e.g. a_b%~ becomes a~_b~%~~.
        return value.replace("~", "~~").replace("%", "~%").replace("_", "~_");
    }

    private static boolean isKeyOnly(String token, String... prefixes) {
        for (String prefix : prefixes) {
            if (token.equals(prefix)) {
                return true;
            }
        }
        return false;
    }

    private static boolean startsWithAny(String token, String... prefixes) {
        for (String prefix : prefixes) {
            if (token.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Matches case-insensitively but returns the rest of the original token, trimmed. The first
     * matching prefix wins, so order matters when one key is a prefix of another; with no match
     * the token comes back unchanged.
     */
    private static String stripPrefix(String token, String... prefixes) {
        String lower = token.toLowerCase(Locale.ROOT);
        for (String prefix : prefixes) {
            if (lower.startsWith(prefix)) {
                return token.substring(prefix.length()).trim();
            }
        }
        return token;
    }

    private static String normalize(String value) {
        // Null becomes empty; the result is trimmed, lowercased and stripped of backslashes and
        // apostrophes, e.g. 'T:30d' gives t:30d.
        return Objects.requireNonNullElse(value, "").trim().toLowerCase(Locale.ROOT).replace("\\", "").replace("'", "");
    }

    /**
     * Only the four block action names map to ids; item and unknown names are dropped, so a filter
     * naming only item yields an empty set.
     */
    private static Set<Integer> logActionIds(Set<String> actions) {
        Set<Integer> ids = new LinkedHashSet<>();
        for (String action : actions) {
            if ("block_break".equals(action)
                    || "block_place".equals(action)
                    || "block_interaction".equals(action)
                    || "kill".equals(action)) {
                ids.add(DatabaseMapper.blockActionId(action));
            }
        }
        return ids;
    }

    /**
     * Maps every name through DatabaseMapper without filtering.
     */
    private static Set<Integer> containerActionIds(Set<String> actions) {
        Set<Integer> ids = new LinkedHashSet<>();
        for (String action : actions) {
            ids.add(DatabaseMapper.containerActionId(action));
        }
        return ids;
    }

    /**
     * WHERE text with its positional parameters in placeholder order; empty text means no
     * condition.
     */
    private record SqlCondition(String sql, List<Object> params) {
        private static SqlCondition empty() {
            return new SqlCondition("", List.of());
        }

        private boolean hasCondition() {
            return !sql.isBlank();
        }

        /**
         * Sets the parameters from startIndex onward and returns the next free index, e.g. three
         * parameters starting at 1 return 4.
         */
        private int bind(PreparedStatement statement, int startIndex) throws Exception {
            int index = startIndex;
            for (Object param : params) {
                statement.setObject(index, param);
                index++;
            }
            return index;
        }
    }

    /**
     * The two seconds values as typed, not ordered; 0 marks a part that is missing.
     */
    private record TimeRange(long firstSeconds, long secondSeconds) {
    }

    /**
     * A null name means every world; invalid flags a value that cannot name a world.
     */
    private record WorldSelection(String worldName, boolean invalid) {
    }

    /**
     * filtered false means no action key was given and every category is purged; when it is true,
     * each category is purged only if its set is non-empty or its flag is set.
     */
    private record ActionSelection(Set<String> logActions, Set<String> containerActions, Set<Integer> sessionActions,
                                   boolean chat, boolean command, boolean sign, boolean username,
                                   boolean filtered, boolean invalid) {
        private static ActionSelection all() {
            // Empty sets with filtered false, so every purge method returns true.
            return new ActionSelection(new HashSet<>(), new HashSet<>(), new HashSet<>(), true, true, true, true, false, false);
        }

        private boolean hasActionFilter() {
            return filtered;
        }

        private boolean purgeLog() {
            return !filtered || !logActions.isEmpty();
        }

        private boolean purgeContainer() {
            return !filtered || !containerActions.isEmpty();
        }

        private boolean purgeChat() {
            return !filtered || chat;
        }

        private boolean purgeCommand() {
            return !filtered || command;
        }

        private boolean purgeSession() {
            return !filtered || !sessionActions.isEmpty();
        }

        private boolean purgeSign() {
            return !filtered || sign;
        }

        private boolean purgeUsername() {
            return !filtered || username;
        }
    }

    /**
     * Times are epoch milliseconds, and fromMillis 0 means no lower bound. A non-empty
     * errorMessages means the request must not run.
     */
    private record PurgeRequest(List<String> errorMessages, String worldName, long fromMillis, long toMillis,
                                Set<String> usersLower, Set<String> excludeUsersLower, Set<String> includeTypesLower,
                                Set<String> excludeTypesLower, ActionSelection actions, boolean optimize) {
        private static PurgeRequest error(String... messages) {
            // Error requests carry only messages; the other fields hold neutral values.
            return new PurgeRequest(List.of(messages), null, 0L, 0L, Set.of(), Set.of(), Set.of(), Set.of(), ActionSelection.all(), false);
        }
    }
}
