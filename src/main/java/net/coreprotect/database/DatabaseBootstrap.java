package net.coreprotect.database;

import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.SQLException;
import java.time.Duration;
import java.util.Objects;

import net.coreprotect.config.CoreProtectConfig;
import net.coreprotect.services.RuntimeFlags;
import net.coreprotect.util.ErrorReporter;

import org.jdbi.v3.core.Handle;

public final class DatabaseBootstrap {

    /**
     * The private constructor keeps the class static-only.
     */
    private DatabaseBootstrap() {}

    /**
     * Returns a ready database whose pool stays open inside it. It throws SQLException when a
     * driver class is missing or the SQLite directory cannot be created, and rethrows runtime
     * failures from schema setup after closing the pool. A null config fails at once with a
     * NullPointerException naming "config".
     */
    public static CoreProtectDatabase bootstrap(CoreProtectConfig config) throws SQLException {
        Objects.requireNonNull(config, "config");

        HikariConfig hc = new HikariConfig();
        // With auto-commit, each DDL and insert in initializeSchema commits on its own and no
        // transaction wraps the setup. A failure partway leaves the earlier tables in place, and
        // the IF NOT EXISTS clauses let the next run continue from there.
        hc.setAutoCommit(true);
        // Durations are converted to the milliseconds HikariCP expects. A connection is awaited
        // for 10 s (10000 ms) and validated within 5 s (5000 ms). It is retired after 30 min
        // (1800000 ms) and closed after 10 min idle (600000 ms).
        hc.setConnectionTimeout(Duration.ofSeconds(10).toMillis());
        hc.setValidationTimeout(Duration.ofSeconds(5).toMillis());
        hc.setMaxLifetime(Duration.ofMinutes(30).toMillis());
        hc.setIdleTimeout(Duration.ofMinutes(10).toMillis());
        if (config.useMysql()) {
            // Loading the driver first turns a missing jar into a clear SQLException before the
            // pool tries to connect.
            forceLoadMysqlDriver();
            hc.setPoolName("CoreProtect-MySQL");
            hc.setDriverClassName("com.mysql.cj.jdbc.Driver");
            hc.setJdbcUrl("jdbc:mysql://" + config.mysqlHost() + ":" + config.mysqlPort() + "/" + config.mysqlDatabase());
            hc.setUsername(config.mysqlUsername());
            hc.setPassword(config.mysqlPassword());
            hc.setMaximumPoolSize(config.maximumPoolSize());
            hc.addDataSourceProperty("characterEncoding", "UTF-8");
            // Connector/J statement caching: up to 250 prepared statements per connection, each
            // with SQL of up to 2048 characters, prepared on the server and reused.
            hc.addDataSourceProperty("cachePrepStmts", "true");
            hc.addDataSourceProperty("prepStmtCacheSize", "250");
            hc.addDataSourceProperty("prepStmtCacheSqlLimit", "2048");
            hc.addDataSourceProperty("useServerPrepStmts", "true");
            hc.addDataSourceProperty("useLocalSessionState", "true");
            // rewriteBatchedStatements lets the driver send a JDBC batch of inserts as multi-row
            // statements, which cuts round trips.
            hc.addDataSourceProperty("rewriteBatchedStatements", "true");
            hc.addDataSourceProperty("cacheServerConfiguration", "true");
            hc.addDataSourceProperty("maintainTimeStats", "false");
            hc.addDataSourceProperty("allowPublicKeyRetrieval", "true");
            hc.addDataSourceProperty("useSSL", config.mysqlUseSsl());
            // Hikari runs this query to check that a connection is still alive before handing it
            // out.
            hc.setConnectionTestQuery("SELECT 1");
        } else {
            forceLoadSqliteDriver();
            Path dbFile = config.databaseFile();
            // getParent is null for a bare file name such as "database.db". In that case no
            // directory is created, and the path resolves against the working directory.
            Path parent = dbFile.getParent();
            if (parent != null) {
                try {
                    // createDirectories also creates missing ancestors and does nothing when the
                    // directory already exists, so it can run on every start.
                    Files.createDirectories(parent);
                }
                catch (Exception e) {
                    // The error is reported here, then rethrown wrapped in an SQLException that
                    // names the directory and keeps the error as its cause.
                    ErrorReporter.report(e, false);
                    throw new SQLException("Failed to create database directory: " + parent, e);
                }
            }
            hc.setPoolName("CoreProtect-SQLite");
            hc.setDriverClassName("org.sqlite.JDBC");
            // The absolute path keeps the URL independent of whatever the working directory is
            // when later connections open.
            hc.setJdbcUrl("jdbc:sqlite:" + dbFile.toAbsolutePath());
            // The driver applies these per-connection settings to every connection the pool opens,
            // including replacements for connections retired at the maximum lifetime.
            hc.addDataSourceProperty("foreign_keys", "true");
            // busy_timeout 5000 makes a statement that meets a lock retry for up to 5 seconds
            // before failing with a busy error. synchronous=NORMAL syncs to disk less often than
            // FULL.
            hc.addDataSourceProperty("synchronous", "NORMAL");
            hc.addDataSourceProperty("busy_timeout", "5000");
            // A single pooled connection means all SQLite access from this pool takes turns on one
            // connection. A caller waiting for it gives up after the 10-second connection timeout.
            hc.setMaximumPoolSize(1);
            hc.setConnectionTestQuery("SELECT 1");
        }

        // Constructing the data source starts the pool. From here on the pool has to be closed if
        // setup fails, and the catch below does that.
        HikariDataSource dataSource = new HikariDataSource(hc);
        try {
            // The flag passed along is the same one that chose the driver and URL above.
            CoreProtectDatabase database = new CoreProtectDatabase(dataSource, config.useMysql());
            database.jdbi().useHandle(handle -> {
                if (!config.useMysql()) {
                    initializeSqliteConnectionSettings(handle, config);
                }
                initializeSchema(handle, config.tablePrefixEffective(), config.useMysql());
            });
            return database;
        }
        catch (RuntimeException e) {
            // Marks the database unreachable for the rest of the plugin, closes the pool to
            // release its connections, and rethrows the same exception so the caller sees the
            // original cause.
            RuntimeFlags.setDatabaseReachable(false);
            dataSource.close();
            throw e;
        }
    }

    private static void initializeSqliteConnectionSettings(Handle handle, CoreProtectConfig config) {
        handle.execute("PRAGMA foreign_keys = ON");
        handle.execute("PRAGMA journal_mode = " + (config.disableWal() ? "DELETE" : "WAL"));
        handle.execute("PRAGMA synchronous = NORMAL");
        handle.execute("PRAGMA busy_timeout = 5000");
    }

    /**
     * Creates every table and index under the given prefix for MySQL or SQLite, and can run again
     * on an existing database without changing stored rows. Example: prefix "co_" yields tables
     * co_block and co_user and indexes such as idx_co_block_user_time. The method is public, so
     * the handle must be open and connected to the kind of database the mysql flag names.
     */
    public static void initializeSchema(Handle handle, String prefix, boolean mysql) {
        // The prefix is concatenated directly into every table and index name, so it has to form
        // valid identifiers when joined to names such as "block".
        String dbLock = prefix + "database_lock";
        String blockTable = prefix + "block";
        String containerTable = prefix + "container";
        String itemTable = prefix + "item";
        String chatTable = prefix + "chat";
        String commandTable = prefix + "command";
        String sessionTable = prefix + "session";
        String signTable = prefix + "sign";
        String userTable = prefix + "user";
        String usernameLogTable = prefix + "username_log";
        String worldTable = prefix + "world";
        String typeMapTable = prefix + "type_map";
        String dataMapTable = prefix + "data_map";
        String versionTable = prefix + "version";

        if (mysql) {
            // The lock table holds one row with id 1, seeded with status 0 and the current time in
            // epoch seconds. Example: 1234567890123 ms / 1000 gives 1234567890.
            handle.execute("CREATE TABLE IF NOT EXISTS " + dbLock + " (id INT NOT NULL, status TINYINT NOT NULL, time INT NOT NULL, PRIMARY KEY (id))");
            // INSERT IGNORE skips the row when id 1 already exists, so a restart keeps the stored
            // status and time instead of resetting them.
            handle.execute("INSERT IGNORE INTO " + dbLock + " (id, status, time) VALUES (1, 0, " + (System.currentTimeMillis() / 1000L) + ")");

            handle.execute("CREATE TABLE IF NOT EXISTS " + versionTable + " (rowid INT NOT NULL AUTO_INCREMENT, time INT NOT NULL, version VARCHAR(16) NOT NULL, PRIMARY KEY (rowid))");
            // These tables give text values (names, worlds, types, data) integer ids. The log
            // tables below store plain integers in their user, wid and type columns.
            handle.execute("CREATE TABLE IF NOT EXISTS " + userTable + " (id INT NOT NULL AUTO_INCREMENT, time BIGINT NOT NULL, user VARCHAR(100) NOT NULL, uuid VARCHAR(64), PRIMARY KEY (id))");
            handle.execute("CREATE TABLE IF NOT EXISTS " + usernameLogTable + " (id BIGINT NOT NULL AUTO_INCREMENT, time BIGINT NOT NULL, uuid VARCHAR(64), user VARCHAR(100) NOT NULL, PRIMARY KEY (id))");
            handle.execute("CREATE TABLE IF NOT EXISTS " + worldTable + " (id INT NOT NULL AUTO_INCREMENT, time BIGINT NOT NULL, world VARCHAR(255) NOT NULL, PRIMARY KEY (id))");
            handle.execute("CREATE TABLE IF NOT EXISTS " + typeMapTable + " (id INT NOT NULL AUTO_INCREMENT, time BIGINT NOT NULL, type VARCHAR(255) NOT NULL, PRIMARY KEY (id))");
            // data_hash is a fixed-width CHAR(64). The unique index created later allows each hash
            // only once.
            handle.execute("CREATE TABLE IF NOT EXISTS " + dataMapTable + " (id INT NOT NULL AUTO_INCREMENT, time BIGINT NOT NULL, data_hash CHAR(64) NOT NULL, data LONGTEXT NOT NULL, PRIMARY KEY (id))");

            // The log tables share the leading columns id, time, user, wid, x, y and z, with
            // nullable coordinates. Where rolled_back exists, it defaults to 0.
            handle.execute("CREATE TABLE IF NOT EXISTS " + blockTable + " (id BIGINT NOT NULL AUTO_INCREMENT, time BIGINT NOT NULL, user INT NOT NULL, wid INT NOT NULL, x INT, y INT, z INT, type INT NOT NULL, data INT NOT NULL DEFAULT 0, blockdata LONGTEXT, action TINYINT NOT NULL, rolled_back TINYINT NOT NULL DEFAULT 0, PRIMARY KEY (id))");
            handle.execute("CREATE TABLE IF NOT EXISTS " + containerTable + " (id BIGINT NOT NULL AUTO_INCREMENT, time BIGINT NOT NULL, user INT NOT NULL, wid INT NOT NULL, x INT, y INT, z INT, container_type INT NOT NULL DEFAULT 0, type INT NOT NULL, data INT NOT NULL DEFAULT 0, amount INT NOT NULL, itemdata LONGTEXT, slot INT, context LONGTEXT, action TINYINT NOT NULL, rolled_back TINYINT NOT NULL DEFAULT 0, PRIMARY KEY (id))");
            handle.execute("CREATE TABLE IF NOT EXISTS " + itemTable + " (id BIGINT NOT NULL AUTO_INCREMENT, time BIGINT NOT NULL, user INT NOT NULL, wid INT NOT NULL, x INT, y INT, z INT, type INT NOT NULL, data INT NOT NULL DEFAULT 0, itemdata LONGTEXT, amount INT NOT NULL, action TINYINT NOT NULL, rolled_back TINYINT NOT NULL DEFAULT 0, PRIMARY KEY (id))");
            handle.execute("CREATE TABLE IF NOT EXISTS " + chatTable + " (id BIGINT NOT NULL AUTO_INCREMENT, time BIGINT NOT NULL, user INT NOT NULL, wid INT NOT NULL, x INT, y INT, z INT, message LONGTEXT, PRIMARY KEY (id))");
            handle.execute("CREATE TABLE IF NOT EXISTS " + commandTable + " (id BIGINT NOT NULL AUTO_INCREMENT, time BIGINT NOT NULL, user INT NOT NULL, wid INT NOT NULL, x INT, y INT, z INT, message LONGTEXT, PRIMARY KEY (id))");
            handle.execute("CREATE TABLE IF NOT EXISTS " + sessionTable + " (id BIGINT NOT NULL AUTO_INCREMENT, time BIGINT NOT NULL, user INT NOT NULL, wid INT NOT NULL, x INT, y INT, z INT, action TINYINT NOT NULL, PRIMARY KEY (id))");
            handle.execute("CREATE TABLE IF NOT EXISTS " + signTable + " (id BIGINT NOT NULL AUTO_INCREMENT, time BIGINT NOT NULL, user INT NOT NULL, wid INT NOT NULL, x INT, y INT, z INT, action TINYINT NOT NULL, color INT, color_secondary INT, data INT, waxed TINYINT, face TINYINT, line_1 TEXT, line_2 TEXT, line_3 TEXT, line_4 TEXT, line_5 TEXT, line_6 TEXT, line_7 TEXT, line_8 TEXT, rolled_back TINYINT NOT NULL DEFAULT 0, PRIMARY KEY (id))");

            // MySQL CREATE INDEX has no IF NOT EXISTS here, so the statement fails when the index
            // already exists. tryCreateIndex reports and swallows that failure, which keeps setup
            // repeatable. Names and column lists match the SQLite branch.
            tryCreateIndex(handle, "CREATE INDEX idx_" + blockTable + "_world_xyz_time ON " + blockTable + " (wid, x, y, z, time)");
            tryCreateIndex(handle, "CREATE INDEX idx_" + blockTable + "_user_time ON " + blockTable + " (user, time)");
            tryCreateIndex(handle, "CREATE INDEX idx_" + blockTable + "_type_time ON " + blockTable + " (type, time)");
            tryCreateIndex(handle, "CREATE INDEX idx_" + blockTable + "_rollback_time_action ON " + blockTable + " (rolled_back, time, action)");
            tryCreateIndex(handle, "CREATE INDEX idx_" + containerTable + "_world_xyz_time ON " + containerTable + " (wid, x, y, z, time)");
            tryCreateIndex(handle, "CREATE INDEX idx_" + containerTable + "_user_time ON " + containerTable + " (user, time)");
            tryCreateIndex(handle, "CREATE INDEX idx_" + containerTable + "_type_time ON " + containerTable + " (type, time)");
            tryCreateIndex(handle, "CREATE INDEX idx_" + containerTable + "_rollback_time_action ON " + containerTable + " (rolled_back, time, action)");
            tryCreateIndex(handle, "CREATE INDEX idx_" + itemTable + "_world_xyz_time ON " + itemTable + " (wid, x, y, z, time)");
            tryCreateIndex(handle, "CREATE INDEX idx_" + itemTable + "_user_time ON " + itemTable + " (user, time)");
            tryCreateIndex(handle, "CREATE INDEX idx_" + itemTable + "_type_time ON " + itemTable + " (type, time)");
            tryCreateIndex(handle, "CREATE INDEX idx_" + itemTable + "_rollback_time_action ON " + itemTable + " (rolled_back, time, action)");
            tryCreateIndex(handle, "CREATE INDEX idx_" + signTable + "_world_xyz_time ON " + signTable + " (wid, x, y, z, time)");
            tryCreateIndex(handle, "CREATE INDEX idx_" + signTable + "_user_time ON " + signTable + " (user, time)");
            tryCreateIndex(handle, "CREATE INDEX idx_" + signTable + "_action_time ON " + signTable + " (action, time)");
            tryCreateIndex(handle, "CREATE INDEX idx_" + signTable + "_rollback_time_action ON " + signTable + " (rolled_back, time, action)");

            tryCreateIndex(handle, "CREATE INDEX idx_" + chatTable + "_logged_at_utc ON " + chatTable + " (time)");
            tryCreateIndex(handle, "CREATE INDEX idx_" + chatTable + "_actor_time ON " + chatTable + " (user, time)");
            tryCreateIndex(handle, "CREATE INDEX idx_" + chatTable + "_world_xyz_time ON " + chatTable + " (wid, x, y, z, time)");
            // MySQL indexes a LONGTEXT column only by a prefix, so just the first 16 characters of
            // message are indexed. Lookups on a leading substring can use it.
            tryCreateIndex(handle, "CREATE INDEX idx_" + chatTable + "_message_prefix ON " + chatTable + " (message(16))");

            tryCreateIndex(handle, "CREATE INDEX idx_" + commandTable + "_logged_at_utc ON " + commandTable + " (time)");
            tryCreateIndex(handle, "CREATE INDEX idx_" + commandTable + "_actor_time ON " + commandTable + " (user, time)");
            tryCreateIndex(handle, "CREATE INDEX idx_" + commandTable + "_world_xyz_time ON " + commandTable + " (wid, x, y, z, time)");
            tryCreateIndex(handle, "CREATE INDEX idx_" + commandTable + "_message_prefix ON " + commandTable + " (message(16))");

            tryCreateIndex(handle, "CREATE INDEX idx_" + userTable + "_user ON " + userTable + " (user)");
            tryCreateIndex(handle, "CREATE INDEX idx_" + userTable + "_uuid ON " + userTable + " (uuid)");
            tryCreateIndex(handle, "CREATE INDEX idx_" + usernameLogTable + "_uuid_user ON " + usernameLogTable + " (uuid, user)");
            tryCreateIndex(handle, "CREATE INDEX idx_" + worldTable + "_world ON " + worldTable + " (world)");
            tryCreateIndex(handle, "CREATE INDEX idx_" + typeMapTable + "_type ON " + typeMapTable + " (type)");
            tryCreateIndex(handle, "CREATE INDEX idx_" + dataMapTable + "_id ON " + dataMapTable + " (id)");
            // These unique indexes keep one row per data hash, user name, world name and type
            // name. On MySQL, whether case matters follows the column's collation.
            tryCreateIndex(handle, "CREATE UNIQUE INDEX ux_" + dataMapTable + "_hash ON " + dataMapTable + " (data_hash)");
            tryCreateIndex(handle, "CREATE UNIQUE INDEX ux_" + userTable + "_user ON " + userTable + " (user)");
            tryCreateIndex(handle, "CREATE UNIQUE INDEX ux_" + worldTable + "_world ON " + worldTable + " (world)");
            tryCreateIndex(handle, "CREATE UNIQUE INDEX ux_" + typeMapTable + "_type ON " + typeMapTable + " (type)");
            // Returning here ends the MySQL branch, so the SQLite statements below never run
            // against MySQL.
            return;
        }

        // In the SQLite branch, INTEGER PRIMARY KEY AUTOINCREMENT replaces AUTO_INCREMENT and TEXT
        // replaces VARCHAR and LONGTEXT. Column names and order match the MySQL tables.
        handle.execute("CREATE TABLE IF NOT EXISTS " + dbLock + " (id INTEGER NOT NULL PRIMARY KEY, status INTEGER NOT NULL, time INTEGER NOT NULL)");
        // INSERT OR IGNORE is SQLite's form of INSERT IGNORE: the seed row is added only when id 1
        // is absent.
        handle.execute("INSERT OR IGNORE INTO " + dbLock + " (id, status, time) VALUES (1, 0, " + (System.currentTimeMillis() / 1000L) + ")");

        // Unlike the MySQL version table, this one declares no key and leaves both columns
        // nullable. Rows are keyed by SQLite's implicit rowid.
        handle.execute("CREATE TABLE IF NOT EXISTS " + versionTable + " (time INTEGER, version TEXT)");
        handle.execute("CREATE TABLE IF NOT EXISTS " + userTable + " (id INTEGER PRIMARY KEY AUTOINCREMENT, time INTEGER NOT NULL, user TEXT NOT NULL, uuid TEXT)");
        handle.execute("CREATE TABLE IF NOT EXISTS " + usernameLogTable + " (id INTEGER PRIMARY KEY AUTOINCREMENT, time INTEGER NOT NULL, uuid TEXT, user TEXT NOT NULL)");
        handle.execute("CREATE TABLE IF NOT EXISTS " + worldTable + " (id INTEGER PRIMARY KEY AUTOINCREMENT, time INTEGER NOT NULL, world TEXT NOT NULL)");
        handle.execute("CREATE TABLE IF NOT EXISTS " + typeMapTable + " (id INTEGER PRIMARY KEY AUTOINCREMENT, time INTEGER NOT NULL, type TEXT NOT NULL)");
        handle.execute("CREATE TABLE IF NOT EXISTS " + dataMapTable + " (id INTEGER PRIMARY KEY AUTOINCREMENT, time INTEGER NOT NULL, data_hash TEXT NOT NULL, data TEXT NOT NULL)");

        handle.execute("CREATE TABLE IF NOT EXISTS " + blockTable + " (id INTEGER PRIMARY KEY AUTOINCREMENT, time INTEGER NOT NULL, user INTEGER NOT NULL, wid INTEGER NOT NULL, x INTEGER, y INTEGER, z INTEGER, type INTEGER NOT NULL, data INTEGER NOT NULL DEFAULT 0, blockdata TEXT, action INTEGER NOT NULL, rolled_back INTEGER NOT NULL DEFAULT 0)");
        handle.execute("CREATE TABLE IF NOT EXISTS " + containerTable + " (id INTEGER PRIMARY KEY AUTOINCREMENT, time INTEGER NOT NULL, user INTEGER NOT NULL, wid INTEGER NOT NULL, x INTEGER, y INTEGER, z INTEGER, container_type INTEGER NOT NULL DEFAULT 0, type INTEGER NOT NULL, data INTEGER NOT NULL DEFAULT 0, amount INTEGER NOT NULL, itemdata TEXT, slot INTEGER, context TEXT, action INTEGER NOT NULL, rolled_back INTEGER NOT NULL DEFAULT 0)");
        handle.execute("CREATE TABLE IF NOT EXISTS " + itemTable + " (id INTEGER PRIMARY KEY AUTOINCREMENT, time INTEGER NOT NULL, user INTEGER NOT NULL, wid INTEGER NOT NULL, x INTEGER, y INTEGER, z INTEGER, type INTEGER NOT NULL, data INTEGER NOT NULL DEFAULT 0, itemdata TEXT, amount INTEGER NOT NULL, action INTEGER NOT NULL, rolled_back INTEGER NOT NULL DEFAULT 0)");
        handle.execute("CREATE TABLE IF NOT EXISTS " + chatTable + " (id INTEGER PRIMARY KEY AUTOINCREMENT, time INTEGER NOT NULL, user INTEGER NOT NULL, wid INTEGER NOT NULL, x INTEGER, y INTEGER, z INTEGER, message TEXT)");
        handle.execute("CREATE TABLE IF NOT EXISTS " + commandTable + " (id INTEGER PRIMARY KEY AUTOINCREMENT, time INTEGER NOT NULL, user INTEGER NOT NULL, wid INTEGER NOT NULL, x INTEGER, y INTEGER, z INTEGER, message TEXT)");
        handle.execute("CREATE TABLE IF NOT EXISTS " + sessionTable + " (id INTEGER PRIMARY KEY AUTOINCREMENT, time INTEGER NOT NULL, user INTEGER NOT NULL, wid INTEGER NOT NULL, x INTEGER, y INTEGER, z INTEGER, action INTEGER NOT NULL)");
        handle.execute("CREATE TABLE IF NOT EXISTS " + signTable + " (id INTEGER PRIMARY KEY AUTOINCREMENT, time INTEGER NOT NULL, user INTEGER NOT NULL, wid INTEGER NOT NULL, x INTEGER, y INTEGER, z INTEGER, action INTEGER NOT NULL, color INTEGER, color_secondary INTEGER, data INTEGER, waxed INTEGER, face INTEGER, line_1 TEXT, line_2 TEXT, line_3 TEXT, line_4 TEXT, line_5 TEXT, line_6 TEXT, line_7 TEXT, line_8 TEXT, rolled_back INTEGER NOT NULL DEFAULT 0)");

        // SQLite accepts IF NOT EXISTS on CREATE INDEX, so these statements run directly. Any
        // error propagates to bootstrap's cleanup instead of being swallowed.
        handle.execute("CREATE INDEX IF NOT EXISTS idx_" + blockTable + "_world_xyz_time ON " + blockTable + " (wid, x, y, z, time)");
        handle.execute("CREATE INDEX IF NOT EXISTS idx_" + blockTable + "_user_time ON " + blockTable + " (user, time)");
        handle.execute("CREATE INDEX IF NOT EXISTS idx_" + blockTable + "_type_time ON " + blockTable + " (type, time)");
        handle.execute("CREATE INDEX IF NOT EXISTS idx_" + blockTable + "_rollback_time_action ON " + blockTable + " (rolled_back, time, action)");
        handle.execute("CREATE INDEX IF NOT EXISTS idx_" + containerTable + "_world_xyz_time ON " + containerTable + " (wid, x, y, z, time)");
        handle.execute("CREATE INDEX IF NOT EXISTS idx_" + containerTable + "_user_time ON " + containerTable + " (user, time)");
        handle.execute("CREATE INDEX IF NOT EXISTS idx_" + containerTable + "_type_time ON " + containerTable + " (type, time)");
        handle.execute("CREATE INDEX IF NOT EXISTS idx_" + containerTable + "_rollback_time_action ON " + containerTable + " (rolled_back, time, action)");
        handle.execute("CREATE INDEX IF NOT EXISTS idx_" + itemTable + "_world_xyz_time ON " + itemTable + " (wid, x, y, z, time)");
        handle.execute("CREATE INDEX IF NOT EXISTS idx_" + itemTable + "_user_time ON " + itemTable + " (user, time)");
        handle.execute("CREATE INDEX IF NOT EXISTS idx_" + itemTable + "_type_time ON " + itemTable + " (type, time)");
        handle.execute("CREATE INDEX IF NOT EXISTS idx_" + itemTable + "_rollback_time_action ON " + itemTable + " (rolled_back, time, action)");
        handle.execute("CREATE INDEX IF NOT EXISTS idx_" + signTable + "_world_xyz_time ON " + signTable + " (wid, x, y, z, time)");
        handle.execute("CREATE INDEX IF NOT EXISTS idx_" + signTable + "_user_time ON " + signTable + " (user, time)");
        handle.execute("CREATE INDEX IF NOT EXISTS idx_" + signTable + "_action_time ON " + signTable + " (action, time)");
        handle.execute("CREATE INDEX IF NOT EXISTS idx_" + signTable + "_rollback_time_action ON " + signTable + " (rolled_back, time, action)");
        handle.execute("CREATE INDEX IF NOT EXISTS idx_" + chatTable + "_logged_at_utc ON " + chatTable + " (time)");
        handle.execute("CREATE INDEX IF NOT EXISTS idx_" + chatTable + "_actor_time ON " + chatTable + " (user, time)");
        handle.execute("CREATE INDEX IF NOT EXISTS idx_" + chatTable + "_world_xyz_time ON " + chatTable + " (wid, x, y, z, time)");
        // This is an expression index on the first 16 characters. SQLite uses it only for queries
        // that contain the same substr(message, 1, 16) expression.
        handle.execute("CREATE INDEX IF NOT EXISTS idx_" + chatTable + "_message_prefix ON " + chatTable + " (substr(message, 1, 16))");
        handle.execute("CREATE INDEX IF NOT EXISTS idx_" + commandTable + "_logged_at_utc ON " + commandTable + " (time)");
        handle.execute("CREATE INDEX IF NOT EXISTS idx_" + commandTable + "_actor_time ON " + commandTable + " (user, time)");
        handle.execute("CREATE INDEX IF NOT EXISTS idx_" + commandTable + "_world_xyz_time ON " + commandTable + " (wid, x, y, z, time)");
        handle.execute("CREATE INDEX IF NOT EXISTS idx_" + commandTable + "_message_prefix ON " + commandTable + " (substr(message, 1, 16))");
        handle.execute("CREATE INDEX IF NOT EXISTS idx_" + userTable + "_user ON " + userTable + " (user)");
        handle.execute("CREATE INDEX IF NOT EXISTS idx_" + userTable + "_uuid ON " + userTable + " (uuid)");
        handle.execute("CREATE INDEX IF NOT EXISTS idx_" + usernameLogTable + "_uuid_user ON " + usernameLogTable + " (uuid, user)");
        handle.execute("CREATE INDEX IF NOT EXISTS idx_" + worldTable + "_world ON " + worldTable + " (world)");
        handle.execute("CREATE INDEX IF NOT EXISTS idx_" + typeMapTable + "_type ON " + typeMapTable + " (type)");
        handle.execute("CREATE INDEX IF NOT EXISTS idx_" + dataMapTable + "_id ON " + dataMapTable + " (id)");
        handle.execute("CREATE UNIQUE INDEX IF NOT EXISTS ux_" + dataMapTable + "_hash ON " + dataMapTable + " (data_hash)");
        // COLLATE NOCASE makes uniqueness ignore ASCII case, so inserting "Steve" when "steve"
        // exists violates the index. The world and type indexes below apply the same rule.
        handle.execute("CREATE UNIQUE INDEX IF NOT EXISTS ux_" + userTable + "_user ON " + userTable + " (user COLLATE NOCASE)");
        handle.execute("CREATE UNIQUE INDEX IF NOT EXISTS ux_" + worldTable + "_world ON " + worldTable + " (world COLLATE NOCASE)");
        handle.execute("CREATE UNIQUE INDEX IF NOT EXISTS ux_" + typeMapTable + "_type ON " + typeMapTable + " (type COLLATE NOCASE)");
    }

    // Index creation failures are reported but do not abort schema setup.
    private static void tryCreateIndex(Handle handle, String sql) {
        try {
            // Any exception is caught, whether Jdbi's unchecked wrapper or another kind, so one
            // failing index never stops the remaining ones.
            handle.execute(sql);
        }
        catch (Exception e) {
            // The failure is reported with the same false flag used for the directory error, and
            // execution continues with the next statement.
            ErrorReporter.report(e, false);
        }
    }

    private static void forceLoadSqliteDriver() throws SQLException {
        try {
            // Passing true runs the driver's static initializer, which registers it with
            // DriverManager. Using this class's own loader finds a driver on the plugin classpath
            // even when the thread context loader differs.
            Class.forName("org.sqlite.JDBC", true, DatabaseBootstrap.class.getClassLoader());
        }
        catch (ClassNotFoundException e) {
            // The ClassNotFoundException becomes the cause of a checked SQLException, which
            // bootstrap declares, so a missing driver stops startup before the pool is built.
            throw new SQLException("SQLite JDBC driver not found on the plugin classpath.", e);
        }
    }

    private static void forceLoadMysqlDriver() throws SQLException {
        try {
            // Loads Connector/J's driver class the same way the SQLite method loads its driver.
            Class.forName("com.mysql.cj.jdbc.Driver", true, DatabaseBootstrap.class.getClassLoader());
        }
        catch (ClassNotFoundException e) {
            throw new SQLException("MySQL JDBC driver not found on the plugin classpath.", e);
        }
    }
}
