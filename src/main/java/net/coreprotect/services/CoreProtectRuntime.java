/*
 * Manages the start, stop and reload of the logging runtime. enable() loads config, language and
 * blacklist, opens and patches the database, and can wait on a startup lock. It then starts a
 * Consumer over fresh in-memory queues, plus auto-purge, a background network task and a daemon
 * cache thread; disable() stops them all. Reloads run off-thread one at a time and either swap
 * config and blacklist in place or do a full disable/enable. log, logContainer and
 * queueRollbackUpdate read the volatile consumer and drop work when it is null; with the API on,
 * entries pass a pre-log event first.
 */
package net.coreprotect.services;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.coreprotect.CoreProtect;
import net.coreprotect.config.Blacklist;
import net.coreprotect.config.ConfigService;
import net.coreprotect.config.CoreProtectConfig;
import net.coreprotect.consumer.Consumer;
import net.coreprotect.consumer.ContainerLogEntry;
import net.coreprotect.consumer.InMemoryContainerLogQueue;
import net.coreprotect.consumer.InMemoryLogQueue;
import net.coreprotect.consumer.InMemoryRollbackUpdateQueue;
import net.coreprotect.consumer.LogEntry;
import net.coreprotect.database.CoreProtectDatabase;
import net.coreprotect.database.DatabaseBootstrap;
import net.coreprotect.database.DatabaseLockGuard;
import net.coreprotect.database.DatabaseMapper;
import net.coreprotect.event.CoreProtectPreLogEvent;
import net.coreprotect.inspect.ContainerRollbackStore;
import net.coreprotect.inspect.InspectManager;
import net.coreprotect.inspect.InspectSessionStore;
import net.coreprotect.language.LanguageService;
import net.coreprotect.language.Phrase;
import net.coreprotect.lookup.LookupSessionStore;
import net.coreprotect.patch.PatchService;
import net.coreprotect.platform.PlatformLocation;
import net.coreprotect.thread.CacheHandler;
import net.coreprotect.thread.NetworkHandler;
import net.coreprotect.util.ErrorReporter;

public final class CoreProtectRuntime {

    /**
     * Batch size and flush interval handed to every Consumer built here, both in enable and in
     * reopenDatabaseAfterExternalReplacement, so the two paths build consumers with the same
     * settings.
     */
    private static final int MAX_BATCH_SIZE = 250;
    private static final long FLUSH_INTERVAL_MILLIS = 250L;

    private final CoreProtect plugin;
    private final Logger logger;
    /**
     * Compare-and-set in enable and getAndSet in disable make repeated calls no-ops; failure paths
     * reset it to false so a later enable can try again.
     */
    private final AtomicBoolean enabled = new AtomicBoolean(false);
    /**
     * Held for the whole of one reload; a second reloadAsync call while it is set gets BUSY at
     * once instead of queuing.
     */
    private final AtomicBoolean reloading = new AtomicBoolean(false);
    /**
     * These stores are created once per runtime object and outlive disable/enable cycles; disable
     * clears only inspectManager.
     */
    private final InspectManager inspectManager = new InspectManager();
    private final InspectSessionStore inspectSessions = new InspectSessionStore();
    private final LookupSessionStore lookupSessions = new LookupSessionStore();
    private final ContainerRollbackStore containerRollbackStore = new ContainerRollbackStore();

    /**
     * Volatile so swaps made on the reload thread are seen by other threads; readers copy a field
     * into a local before the null check, so a concurrent disable cannot null it between the check
     * and the use.
     */
    private volatile CoreProtectConfig config;
    /**
     * Never null: disable resets it to an empty blacklist rather than null.
     */
    private volatile Blacklist blacklist = Blacklist.empty();
    private volatile CoreProtectDatabase database;
    private volatile Consumer consumer;
    private volatile AutoPurgeService autoPurgeService;
    private volatile CacheHandler cacheHandler;
    private volatile Thread cacheHandlerThread;

    public CoreProtectRuntime(CoreProtect plugin, Logger logger) {
        this.plugin = Objects.requireNonNull(plugin, "plugin");
        this.logger = Objects.requireNonNull(logger, "logger");
    }

    /**
     * Returns true without doing anything if already enabled. Each step's result stays in a local
     * until every fallible storage step has passed, then all are published to the fields together.
     */
    public boolean enable() {
        if (!enabled.compareAndSet(false, true)) {
            return true;
        }
        // Tracks a database that is open but not yet stored in the field, so the catch block
        // closes it; it is set to null once closed or once the field owns it, otherwise disable()
        // in the catch would close the same database twice.
        CoreProtectDatabase createdDatabase = null;
        try {
            CoreProtectConfig loadedConfig = ConfigService.loadOrCreate(plugin.getDataFolder());
            LanguageService.loadLocal(plugin.getDataFolder(), loadedConfig.language(), logger);
            Blacklist loadedBlacklist = Blacklist.load(plugin.getDataFolder(), logger);
            CoreProtectDatabase loadedDatabase = DatabaseBootstrap.bootstrap(loadedConfig);
            createdDatabase = loadedDatabase;
            // The schema is patched before any Consumer exists, so nothing writes to the tables
            // until patching has succeeded.
            PatchService.PatchResult patchResult = PatchService.apply(loadedDatabase, loadedConfig.tablePrefixEffective(), CoreProtect.VERSION, logger);
            if (!patchResult.success()) {
                closeQuietly(loadedDatabase);
                createdDatabase = null;
                // Only the flag needs resetting here because nothing besides the closed database
                // has been started yet.
                enabled.set(false);
                logger.severe(patchResult.errorMessage());
                return false;
            }
            // Skipped entirely when the lock is disabled in config. The lock table name is the
            // prefix plus "database_lock", e.g. prefix "co_" gives "co_database_lock".
            if (loadedConfig.databaseLockEnabled()
                    && !DatabaseLockGuard.waitForStartup(loadedDatabase.jdbi(), loadedConfig.tablePrefixEffective() + "database_lock", logger)) {
                closeQuietly(loadedDatabase);
                createdDatabase = null;
                enabled.set(false);
                return false;
            }
            // New queues on every enable, so nothing left in an earlier Consumer's queues is
            // handed to this one.
            InMemoryLogQueue logQueue = new InMemoryLogQueue();
            InMemoryContainerLogQueue containerQueue = new InMemoryContainerLogQueue();
            InMemoryRollbackUpdateQueue rollbackQueue = new InMemoryRollbackUpdateQueue();
            Consumer loadedConsumer = new Consumer(
                    logger,
                    loadedDatabase,
                    logQueue,
                    containerQueue,
                    rollbackQueue,
                    loadedConfig.tablePrefixEffective(),
                    MAX_BATCH_SIZE,
                    FLUSH_INTERVAL_MILLIS,
                    loadedConfig);
            // From here on the database belongs to the field; a failure in the later steps reaches
            // the catch, where disable() closes it through the field.
            config = loadedConfig;
            blacklist = loadedBlacklist;
            database = loadedDatabase;
            createdDatabase = null;
            consumer = loadedConsumer;
            // The consumer field is set before start, so log calls can enqueue to it from this
            // point.
            loadedConsumer.start();
            AutoPurgeService loadedAutoPurge = new AutoPurgeService(this, logger);
            loadedAutoPurge.restart(loadedConfig);
            autoPurgeService = loadedAutoPurge;
            // Global flags are raised only after the consumer and purge service are running.
            RuntimeFlags.setServerRunning(true);
            RuntimeFlags.setDatabaseReachable(true);
            // Network startup is scheduled through plugin.runTask instead of run on this thread;
            // loadedConfig is captured, so the task uses this enable's config even if the field
            // changes later.
            plugin.runTask(() -> NetworkHandler.startBackground(loadedConfig, logger, CoreProtect.VERSION));
            startCacheHandler();
            logger.info(Phrase.build(Phrase.ENABLE_SUCCESS, "CoreProtect Fabric"));
            logger.info(Phrase.build(loadedConfig.useMysql() ? Phrase.USING_MYSQL : Phrase.USING_SQLITE));
            logger.info("--------------------");
            logger.info(Phrase.build(Phrase.ENJOY_COREPROTECT, "CoreProtect"));
            logger.info(Phrase.build(Phrase.LINK_DISCORD, "www.logging-plugin.example/discord/"));
            logger.info("--------------------");
            return true;
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Failed to enable CoreProtect Fabric.", e);
            ErrorReporter.report(e, false);
            closeQuietly(createdDatabase);
            disable();
            return false;
        }
    }

    /**
     * getAndSet makes a second call a no-op. The cache thread and network task stop first, and the
     * consumer is closed before the database it was built over.
     */
    public void disable() {
        if (!enabled.getAndSet(false)) {
            return;
        }
        stopCacheHandler();
        NetworkHandler.stopBackground();
        closeQuietly(autoPurgeService);
        closeQuietly(consumer);
        closeQuietly(database);
        autoPurgeService = null;
        consumer = null;
        database = null;
        config = null;
        blacklist = Blacklist.empty();
        inspectManager.clear();
        // Static state in these two services is reset so a later enable starts from scratch.
        DonationKeyService.reset();
        UpdateCheckService.reset();
    }

    /**
     * Daemon thread, so it does not keep the JVM alive on shutdown.
     */
    private void startCacheHandler() {
        CacheHandler handler = new CacheHandler();
        Thread thread = new Thread(handler, "CoreProtect-Cache");
        thread.setDaemon(true);
        cacheHandler = handler;
        cacheHandlerThread = thread;
        thread.start();
    }

    /**
     * stop() signals the handler and interrupt() wakes the thread if it is blocked; there is no
     * join, so the thread may still be finishing when the fields are cleared.
     */
    private void stopCacheHandler() {
        CacheHandler handler = cacheHandler;
        if (handler != null) {
            handler.stop();
        }
        Thread thread = cacheHandlerThread;
        if (thread != null) {
            thread.interrupt();
        }
        cacheHandler = null;
        cacheHandlerThread = null;
    }

    /**
     * BUSY means another reload is running, or the consumer was already paused by someone else and
     * the caller did not allow that.
     */
    public enum ReloadResult {
        SUCCESS,
        BUSY,
        FAILED
    }

    public CompletableFuture<ReloadResult> reloadAsync() {
        return reloadAsync(false);
    }

    /**
     * For callers that have already paused the consumer themselves; passing true lets the reload
     * proceed instead of returning BUSY on the existing pause.
     */
    public CompletableFuture<ReloadResult> reloadAfterMigrationAsync() {
        return reloadAsync(true);
    }

    /**
     * Synchronized with the other two maintenance methods. The database stays open; while consumer
     * is null, log and logContainer drop entries and queueRollbackUpdate returns an already
     * completed future.
     */
    public synchronized ReloadResult stopConsumerForDatabaseMaintenance() {
        if (!enabled.get()) {
            return ReloadResult.FAILED;
        }
        closeQuietly(consumer);
        consumer = null;
        return ReloadResult.SUCCESS;
    }

    /**
     * Does not check the enabled flag; callers are expected to have stopped the consumer first,
     * since a running Consumer would still hold this database.
     */
    public synchronized void closeDatabaseForExternalReplacement() {
        closeQuietly(database);
        database = null;
    }

    /**
     * Rebuilds the database and a new Consumer from the config already in memory, without
     * rereading the config file and without the startup lock wait that enable performs.
     */
    public synchronized ReloadResult reopenDatabaseAfterExternalReplacement() {
        if (!enabled.get()) {
            return ReloadResult.FAILED;
        }
        CoreProtectConfig activeConfig = config;
        if (activeConfig == null) {
            return ReloadResult.FAILED;
        }
        CoreProtectDatabase loadedDatabase = null;
        try {
            loadedDatabase = DatabaseBootstrap.bootstrap(activeConfig);
            PatchService.PatchResult patchResult = PatchService.apply(loadedDatabase,
                    activeConfig.tablePrefixEffective(), CoreProtect.VERSION, logger);
            if (!patchResult.success()) {
                logger.severe(patchResult.errorMessage());
                closeQuietly(loadedDatabase);
                return ReloadResult.FAILED;
            }
            InMemoryLogQueue logQueue = new InMemoryLogQueue();
            InMemoryContainerLogQueue containerQueue = new InMemoryContainerLogQueue();
            InMemoryRollbackUpdateQueue rollbackQueue = new InMemoryRollbackUpdateQueue();
            Consumer loadedConsumer = new Consumer(logger, loadedDatabase, logQueue, containerQueue,
                    rollbackQueue, activeConfig.tablePrefixEffective(), MAX_BATCH_SIZE,
                    FLUSH_INTERVAL_MILLIS, activeConfig);
            // loadedDatabase is nulled once the field owns it, so if start or the purge restart
            // throws, the catch does not close the now-live database.
            database = loadedDatabase;
            loadedDatabase = null;
            consumer = loadedConsumer;
            loadedConsumer.start();
            AutoPurgeService activeAutoPurge = autoPurgeService;
            if (activeAutoPurge != null) {
                activeAutoPurge.restart(activeConfig);
            }
            return ReloadResult.SUCCESS;
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Failed to reopen CoreProtect database after maintenance.", e);
            closeQuietly(loadedDatabase);
            return ReloadResult.FAILED;
        }
    }

    /**
     * The BUSY future is returned already completed. supplyAsync without an executor runs on the
     * common ForkJoinPool, and the finally clears the flag even if reload throws.
     */
    private CompletableFuture<ReloadResult> reloadAsync(boolean allowAlreadyPaused) {
        if (!reloading.compareAndSet(false, true)) {
            return CompletableFuture.completedFuture(ReloadResult.BUSY);
        }
        return CompletableFuture.supplyAsync(() -> {
            try {
                return reload(allowAlreadyPaused);
            } finally {
                reloading.set(false);
            }
        });
    }

    /**
     * When not enabled, a reload is simply an enable.
     */
    private ReloadResult reload(boolean allowAlreadyPaused) {
        if (!enabled.get()) {
            return enable() ? ReloadResult.SUCCESS : ReloadResult.FAILED;
        }
        // Records whether this call set the pause, so the finally only lifts its own pause; a
        // pause held by a migration caller stays in place.
        boolean pauseApplied = false;
        try {
            if (Consumer.isPaused()) {
                if (!allowAlreadyPaused) {
                    return ReloadResult.BUSY;
                }
            } else {
                Consumer.setPaused(true);
                pauseApplied = true;
            }
            CoreProtectConfig currentConfig = config;
            CoreProtectConfig loadedConfig = ConfigService.loadOrCreate(plugin.getDataFolder());
            // The full restart runs while the pause is still held; the finally lifts it after
            // enable returns.
            if (requiresDatabaseRestart(currentConfig, loadedConfig)) {
                disable();
                return enable() ? ReloadResult.SUCCESS : ReloadResult.FAILED;
            }
            LanguageService.loadLocal(plugin.getDataFolder(), loadedConfig.language(), logger);
            Blacklist loadedBlacklist = Blacklist.load(plugin.getDataFolder(), logger);
            CoreProtectDatabase activeDatabase = database;
            if (activeDatabase == null) {
                return ReloadResult.FAILED;
            }
            // The table prefix cannot differ from the running one here, because a prefix change
            // took the restart branch above.
            PatchService.PatchResult patchResult =
                    PatchService.apply(activeDatabase, loadedConfig.tablePrefixEffective(), CoreProtect.VERSION, logger);
            if (!patchResult.success()) {
                logger.severe(patchResult.errorMessage());
                return ReloadResult.FAILED;
            }
            // Config and blacklist are swapped only after patching succeeds, so any earlier
            // failure keeps the old ones in force.
            config = loadedConfig;
            blacklist = loadedBlacklist;
            AutoPurgeService activeAutoPurge = autoPurgeService;
            if (activeAutoPurge != null) {
                activeAutoPurge.restart(loadedConfig);
            }
            // A single network run with the new config, unlike the background start used by
            // enable.
            NetworkHandler.runOnce(loadedConfig, logger, CoreProtect.VERSION);
            return ReloadResult.SUCCESS;
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Failed to reload CoreProtect Fabric.", e);
            return ReloadResult.FAILED;
        } finally {
            if (pauseApplied) {
                Consumer.setPaused(false);
            }
        }
    }

    /**
     * Returns true if either config is null or any connection-level setting differs. MySQL fields
     * are compared only when the current config uses MySQL, otherwise only the WAL flag and
     * database file. Example: on SQLite, changing only mysqlPort returns false.
     */
    private static boolean requiresDatabaseRestart(CoreProtectConfig current, CoreProtectConfig loaded) {
        if (current == null || loaded == null) {
            return true;
        }
        if (current.useMysql() != loaded.useMysql()) {
            return true;
        }
        if (!Objects.equals(current.tablePrefixEffective(), loaded.tablePrefixEffective())) {
            return true;
        }
        if (current.databaseLockEnabled() != loaded.databaseLockEnabled()) {
            return true;
        }
        if (current.sqliteCheckpointIntervalSeconds() != loaded.sqliteCheckpointIntervalSeconds()) {
            return true;
        }
        if (current.useMysql()) {
            return current.mysqlPort() != loaded.mysqlPort()
                    || current.maximumPoolSize() != loaded.maximumPoolSize()
                    || current.mysqlUseSsl() != loaded.mysqlUseSsl()
                    || !Objects.equals(current.mysqlHost(), loaded.mysqlHost())
                    || !Objects.equals(current.mysqlDatabase(), loaded.mysqlDatabase())
                    || !Objects.equals(current.mysqlUsername(), loaded.mysqlUsername())
                    || !Objects.equals(current.mysqlPassword(), loaded.mysqlPassword());
        }
        return current.disableWal() != loaded.disableWal()
                || !Objects.equals(current.databaseFile(), loaded.databaseFile());
    }

    public boolean isEnabled() {
        return enabled.get();
    }

    public CoreProtectConfig config() {
        return config;
    }

    /**
     * Returns null while disabled; otherwise the per-world view from the active config.
     */
    public CoreProtectConfig config(String worldName) {
        CoreProtectConfig activeConfig = config;
        return activeConfig == null ? null : activeConfig.worldConfig(worldName);
    }

    public Blacklist blacklist() {
        return blacklist;
    }

    public CoreProtectDatabase database() {
        return database;
    }

    public Consumer consumer() {
        return consumer;
    }

    /**
     * 0 when no purge service exists, e.g. while disabled.
     */
    public long autoPurgeRowsPurged() {
        AutoPurgeService activeAutoPurge = autoPurgeService;
        return activeAutoPurge == null ? 0L : activeAutoPurge.rowsPurged();
    }

    public InspectManager inspectManager() {
        return inspectManager;
    }

    public InspectSessionStore inspectSessions() {
        return inspectSessions;
    }

    public LookupSessionStore lookupSessions() {
        return lookupSessions;
    }

    public ContainerRollbackStore containerRollbackStore() {
        return containerRollbackStore;
    }

    /**
     * Entries are silently dropped when the consumer is null, when the entry is null, or when a
     * pre-log listener cancels them.
     */
    public void log(LogEntry entry) {
        Consumer activeConsumer = consumer;
        if (activeConsumer != null && entry != null) {
            LogEntry filtered = firePreLog(entry);
            if (filtered != null) {
                activeConsumer.log(filtered);
            }
        }
    }

    public void logContainer(ContainerLogEntry entry) {
        Consumer activeConsumer = consumer;
        if (activeConsumer != null && entry != null) {
            ContainerLogEntry filtered = firePreLog(entry);
            if (filtered != null) {
                activeConsumer.logContainer(filtered);
            }
        }
    }

    /**
     * Nothing is queued for a null table, null or empty row list, or missing consumer; the caller
     * gets a future already completed with null.
     */
    public CompletableFuture<Void> queueRollbackUpdate(String tableName, List<Long> rowIds, int expected, int next) {
        Consumer activeConsumer = consumer;
        if (activeConsumer == null || tableName == null || rowIds == null || rowIds.isEmpty()) {
            return CompletableFuture.completedFuture(null);
        }
        return activeConsumer.queueRollbackUpdate(tableName, rowIds, expected, next);
    }

    /**
     * Close failures are logged as warnings and swallowed, so teardown continues with the
     * remaining services.
     */
    private void closeQuietly(AutoCloseable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception e) {
            logger.log(Level.WARNING, "Failed to close CoreProtect service.", e);
        }
    }

    /**
     * With no config or the API off, the entry passes unchanged. Listeners may change the user and
     * location; timestamp, action and data are always copied from the original. The killed-entity
     * type is passed only for "kill".
     */
    private LogEntry firePreLog(LogEntry entry) {
        CoreProtectConfig activeConfig = config;
        if (activeConfig == null || !activeConfig.apiEnabled()) {
            return entry;
        }
        CoreProtectPreLogEvent event = new CoreProtectPreLogEvent(
                entry.actor(), location(entry.world(), entry.x(), entry.y(), entry.z()),
                eventAction(entry.action(), entry.data()), eventActionId(entry.action(), entry.data()),
                eventType(entry.data()), "kill".equals(entry.action()) ? eventType(entry.data()) : null,
                eventMessage(entry.action(), entry.data()));
        CoreProtectPreLogEvent.EVENT.invoker().onPreLog(event);
        if (event.isCancelled()) {
            return null;
        }
        // A null location on the event keeps the original world and coordinates.
        PlatformLocation location = event.getLocation();
        return new LogEntry(
                entry.loggedAtUtcMillis(),
                event.getUser(),
                entry.action(),
                location == null ? entry.world() : location.worldName(),
                location == null ? entry.x() : location.x(),
                location == null ? entry.y() : location.y(),
                location == null ? entry.z() : location.z(),
                entry.data());
    }

    /**
     * Container entries always report CONTAINER_TRANSACTION with an id from DatabaseMapper;
     * listener changes to user and location are applied the same way as for plain entries.
     */
    private ContainerLogEntry firePreLog(ContainerLogEntry entry) {
        CoreProtectConfig activeConfig = config;
        if (activeConfig == null || !activeConfig.apiEnabled()) {
            return entry;
        }
        CoreProtectPreLogEvent event = new CoreProtectPreLogEvent(entry.actor(),
                location(entry.world(), entry.x(), entry.y(), entry.z()),
                CoreProtectPreLogEvent.Action.CONTAINER_TRANSACTION,
                DatabaseMapper.containerActionId(entry.action()), entry.itemType(), null, null);
        CoreProtectPreLogEvent.EVENT.invoker().onPreLog(event);
        if (event.isCancelled()) {
            return null;
        }
        PlatformLocation location = event.getLocation();
        return new ContainerLogEntry(entry.loggedAtUtcMillis(), event.getUser(), entry.action(),
                location == null ? entry.world() : location.worldName(),
                location == null ? entry.x() : location.x(),
                location == null ? entry.y() : location.y(),
                location == null ? entry.z() : location.z(), entry.containerType(), entry.itemType(),
                entry.itemData(), entry.amount(), entry.slot(), entry.context());
    }

    /**
     * Any missing part yields null, so the event carries no location and the original coordinates
     * are kept afterwards.
     */
    private static PlatformLocation location(String world, Integer x, Integer y, Integer z) {
        return world != null && x != null && y != null && z != null ? new PlatformLocation(world, x, y, z) : null;
    }

    /**
     * "kill" is split into player or entity kill by the type token in data; names with no case
     * here, such as "chat" or "session", map to UNKNOWN.
     */
    private static CoreProtectPreLogEvent.Action eventAction(String action, String data) {
        return switch (action) {
            case "block_break" -> CoreProtectPreLogEvent.Action.BLOCK_BREAK;
            case "block_place" -> CoreProtectPreLogEvent.Action.BLOCK_PLACE;
            case "block_interaction" -> CoreProtectPreLogEvent.Action.PLAYER_INTERACTION;
            case "kill" -> isPlayerEntity(data)
                    ? CoreProtectPreLogEvent.Action.PLAYER_KILL
                    : CoreProtectPreLogEvent.Action.ENTITY_KILL;
            case "sign" -> CoreProtectPreLogEvent.Action.SIGN_TEXT;
            case "item" -> CoreProtectPreLogEvent.Action.ITEM_TRANSACTION;
            case "command" -> CoreProtectPreLogEvent.Action.PLAYER_COMMAND;
            default -> CoreProtectPreLogEvent.Action.UNKNOWN;
        };
    }

    /**
     * Fixed ids 0 to 3 for block and kill actions; item and session ids come from DatabaseMapper
     * using a token in data, e.g. data "item_action=a" passes "a" to itemActionId; all other
     * actions give -1.
     */
    private static int eventActionId(String action, String data) {
        return switch (action) {
            case "block_break" -> 0;
            case "block_place" -> 1;
            case "block_interaction" -> 2;
            case "kill" -> 3;
            case "item" -> DatabaseMapper.itemActionId(extractToken(data, "item_action"));
            case "session" -> DatabaseMapper.sessionActionId(extractToken(data, "session_action"));
            default -> -1;
        };
    }

    private static String eventType(String data) {
        return extractToken(data, "type");
    }

    /**
     * Only chat and command carry a message, and it is the whole data string.
     */
    private static String eventMessage(String action, String data) {
        return "chat".equals(action) || "command".equals(action) ? data : null;
    }

    /**
     * A missing or blank type counts as a player. Example: data "type=minecraft:zombie" gives
     * false, data with no type token gives true.
     */
    private static boolean isPlayerEntity(String data) {
        String type = eventType(data);
        return type == null || type.isBlank() || "player".equals(type) || "minecraft:player".equals(type);
    }

    // Reads the value of a "key=value" token from space-separated data.
    private static String extractToken(String data, String key) {
        if (data == null || data.isBlank() || key == null || key.isBlank()) {
            return null;
        }
        String prefix = key + "=";
        // The first matching token wins and values cannot contain spaces. Example: data
        // "type=stone amount=3" with key "amount" returns "3"; key "type" does not match a token
        // "subtype=x" because matching is on the start of each token.
        for (String token : data.split(" ")) {
            if (token.startsWith(prefix)) {
                return token.substring(prefix.length());
            }
        }
        return null;
    }
}
