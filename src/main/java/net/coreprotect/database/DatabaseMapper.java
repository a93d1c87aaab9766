package net.coreprotect.database;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.SQLException;
import java.util.HexFormat;
import java.util.Locale;

import org.jdbi.v3.core.ConnectionException;
import org.jdbi.v3.core.Handle;
import org.jdbi.v3.core.statement.Update;

/**
 * Maps names to the integer ids of the user, world, type_map and data_map tables, creating rows on
 * first use, and action names to the fixed action ids stored in the log tables. It keeps no id
 * cache, so it is safe to call from any thread with that thread's own handle: concurrent creation
 * of the same name is settled by the unique indexes, not by a lock in this class.
 */
public final class DatabaseMapper {

    /**
     * Written by each new Consumer; the mapper itself takes no database lock, so the value is only
     * kept for the consumer that set it.
     */
    private static volatile boolean databaseLockEnabled;

    private DatabaseMapper() {
    }

    public static void setDatabaseLockEnabled(boolean enabled) {
        databaseLockEnabled = enabled;
    }

    /**
     * Truncates toward zero: 1999 ms gives 1, and -1 ms gives 0.
     */
    public static long unixSeconds(long millis) {
        return millis / 1000L;
    }

    /**
     * Names match without regard to case, as the unique index on the user column does.
     */
    public static int userId(Handle handle, String prefix, String user) {
        // 0 means no user, and no row is created for a null or blank name.
        if (user == null || user.isBlank()) {
            return 0;
        }
        // The prefix is concatenated into the SQL text rather than bound, so prefix co_ reads
        // co_user. The same holds for every table name in this class.
        return getOrCreate(handle, prefix + "user", "user", user, true, null, null);
    }

    /**
     * Without a uuid this is the name-only lookup. A uuid already stored under another name means
     * the account was renamed: that row takes the new name, so its earlier entries follow the
     * player, while the old name stays findable through username_log. A row found by name gets
     * the uuid of the account that now uses the name.
     */
    public static int userId(Handle handle, String prefix, String user, String uuid) {
        if (uuid == null || uuid.isBlank() || user == null || user.isBlank()) {
            return userId(handle, prefix, user);
        }
        String table = prefix + "user";
        // A name match takes precedence. The uuid is searched only when no row has this name.
        int id = findId(handle, isMysql(handle), table, "user", user, true);
        if (id <= 0) {
            // When several rows share one uuid, the oldest id is taken.
            int renamed = handle.createQuery("SELECT id FROM " + table + " WHERE uuid = :uuid ORDER BY id ASC LIMIT 1")
                    .bind("uuid", uuid)
                    .mapTo(Integer.class)
                    .findOne()
                    .orElse(0);
            if (renamed > 0) {
                handle.createUpdate("UPDATE " + table + " SET user = :user WHERE id = :id")
                        .bind("user", user)
                        .bind("id", renamed)
                        .execute();
                // The found row already carries this uuid, so the uuid update below is not
                // reached.
                return renamed;
            }
            id = getOrCreate(handle, table, "user", user, true, "uuid", uuid);
        }
        // Also replaces a different uuid. When the stored uuid already matches, the condition
        // makes the update a no-op.
        handle.createUpdate("UPDATE " + table + " SET uuid = :uuid WHERE id = :id AND (uuid IS NULL OR uuid <> :uuid)")
                .bind("uuid", uuid)
                .bind("id", id)
                .execute();
        return id;
    }

    /**
     * Adds a name history row the first time a uuid is seen with a name. A blank uuid records
     * nothing, since history is looked up by uuid.
     */
    public static void recordUsername(Handle handle, String prefix, String user, String uuid, long loggedAtUtcMillis) {
        if (user == null || user.isBlank() || uuid == null || uuid.isBlank()) {
            return;
        }
        String table = prefix + "username_log";
        // Both sides are lower-cased, so a name that differs only in case is not recorded twice
        // for one uuid.
        boolean known = handle.createQuery("SELECT 1 FROM " + table + " WHERE uuid = :uuid AND LOWER(user) = :user LIMIT 1")
                .bind("uuid", uuid)
                .bind("user", user.toLowerCase(Locale.ROOT))
                .mapTo(Integer.class)
                .findOne()
                .isPresent();
        if (!known) {
            handle.createUpdate("INSERT INTO " + table + " (time, uuid, user) VALUES (:time, :uuid, :user)")
                    .bind("time", unixSeconds(loggedAtUtcMillis))
                    .bind("uuid", uuid)
                    .bind("user", user)
                    .execute();
        }
    }

    /**
     * Returns 0 for a null or blank name without touching the table; callers treat ids of 0 or
     * below as no world.
     */
    public static int worldId(Handle handle, String prefix, String world) {
        if (world == null || world.isBlank()) {
            return 0;
        }
        return getOrCreate(handle, prefix + "world", "world", world, true, null, null);
    }

    public static int materialId(Handle handle, String prefix, String type) {
        if (type == null || type.isBlank()) {
            return 0;
        }
        return getOrCreate(handle, prefix + "type_map", "type", type, true, null, null);
    }

    /**
     * Identical data is stored once, keyed by the hex SHA-256 of its UTF-8 bytes. Null or blank
     * data gives 0, the column default for rows without data.
     */
    public static int blockDataId(Handle handle, String prefix, String data) {
        if (data == null || data.isBlank()) {
            return 0;
        }
        // The hash is 64 lower-case hex characters and is matched exactly. The data text itself
        // goes into the data column.
        return getOrCreate(handle, prefix + "data_map", "data_hash", sha256(data), false, "data", data);
    }

    /**
     * Unknown names count as a break, as the API maps ids of 0 and below.
     */
    public static int blockActionId(String action) {
        // blockActionName(0) gives block_break, so any unlisted name maps to 0 and back to
        // block_break.
        return switch (key(action)) {
            case "block_place" -> 1;
            case "block_interaction" -> 2;
            case "kill" -> 3;
            default -> 0;
        };
    }

    public static String blockActionName(int id) {
        return switch (id) {
            case 1 -> "block_place";
            case 2 -> "block_interaction";
            case 3 -> "kill";
            default -> "block_break";
        };
    }

    /**
     * Events pass "add" and "remove", lookups "container_add" and "container_remove"; anything
     * that is not an addition is a removal.
     */
    public static int containerActionId(String action) {
        String key = key(action);
        // key() turns null into "", so a null action is stored as a removal.
        return key.equals("add") || key.equals("container_add") ? 1 : 0;
    }

    public static String containerActionName(int id) {
        return id == 1 ? "add" : "remove";
    }

    /**
     * Ids 2 to 12 follow the order drop, pickup, withdraw, deposit, throw, shoot, break, destroy,
     * create, sell, buy, which the lookup filters rely on. A missing or unknown name is stored as a
     * drop, the same default the lookups use for an unnamed id.
     */
    public static int itemActionId(String action) {
        // "drop" has no case of its own and reaches the default 2.
        return switch (key(action)) {
            case "pickup" -> 3;
            case "withdraw" -> 4;
            case "deposit" -> 5;
            case "throw" -> 6;
            case "shoot" -> 7;
            case "break" -> 8;
            case "destroy" -> 9;
            case "create" -> 10;
            case "sell" -> 11;
            case "buy" -> 12;
            default -> 2;
        };
    }

    /**
     * Null for ids without a name, such as 0 and 1.
     */
    public static String itemActionName(int id) {
        // Also null above 12.
        return switch (id) {
            case 2 -> "drop";
            case 3 -> "pickup";
            case 4 -> "withdraw";
            case 5 -> "deposit";
            case 6 -> "throw";
            case 7 -> "shoot";
            case 8 -> "break";
            case 9 -> "destroy";
            case 10 -> "create";
            case 11 -> "sell";
            case 12 -> "buy";
            default -> null;
        };
    }

    public static int sessionActionId(String action) {
        String key = key(action);
        // Anything else, null included, is stored as a logout.
        return key.equals("login") || key.equals("session_login") ? 1 : 0;
    }

    public static String sessionActionName(int id) {
        return id == 1 ? "login" : "logout";
    }

    /**
     * Looks the value up first, so the common case costs one indexed read. On a miss, MySQL
     * inserts with ON DUPLICATE KEY UPDATE id = LAST_INSERT_ID(id), which returns the existing id
     * when another connection created the row first; a plain re-read could miss that row inside
     * the consumer's transaction snapshot. SQLite has a single pooled connection, so INSERT OR
     * IGNORE followed by a re-read is enough there.
     */
    private static int getOrCreate(Handle handle, String table, String column, String value, boolean ignoreCase,
            String extraColumn, String extraValue) {
        // The time column records when the row was created, in Unix seconds, not the time of the
        // logged entry.
        boolean mysql = isMysql(handle);
        int id = findId(handle, mysql, table, column, value, ignoreCase);
        if (id > 0) {
            return id;
        }
        // With an extra column this gives columns "time, data_hash, data" and values ":time,
        // :value, :extra".
        String columns = "time, " + column + (extraColumn == null ? "" : ", " + extraColumn);
        String values = ":time, :value" + (extraColumn == null ? "" : ", :extra");
        String sql = mysql
                ? "INSERT INTO " + table + " (" + columns + ") VALUES (" + values + ") ON DUPLICATE KEY UPDATE id = LAST_INSERT_ID(id)"
                : "INSERT OR IGNORE INTO " + table + " (" + columns + ") VALUES (" + values + ")";
        Update insert = handle.createUpdate(sql)
                .bind("time", unixSeconds(System.currentTimeMillis()))
                .bind("value", value);
        if (extraColumn != null) {
            insert.bind("extra", extraValue);
        }
        insert.execute();
        if (mysql) {
            // LAST_INSERT_ID() is per connection, so it must run on the same handle straight after
            // the insert.
            return handle.createQuery("SELECT LAST_INSERT_ID()").mapTo(Integer.class).one();
        }
        // The insert may have been ignored because the row already exists. The re-read returns its
        // id either way.
        return findId(handle, false, table, column, value, ignoreCase);
    }

    /**
     * SQLite compares with NOCASE so the lookup uses the NOCASE unique index; on MySQL the
     * column's collation decides, as it does for the unique index there.
     */
    private static int findId(Handle handle, boolean mysql, String table, String column, String value, boolean ignoreCase) {
        // With ignoreCase false, as for data hashes, SQLite compares exactly.
        String match = ignoreCase && !mysql ? column + " = :value COLLATE NOCASE" : column + " = :value";
        return handle.createQuery("SELECT id FROM " + table + " WHERE " + match + " ORDER BY id ASC LIMIT 1")
                .bind("value", value)
                .mapTo(Integer.class)
                .findOne()
                .orElse(0);
    }

    private static boolean isMysql(Handle handle) {
        try {
            // Any product other than SQLite is treated as MySQL. The SQLException is wrapped in an
            // unchecked Jdbi exception.
            return !"SQLite".equalsIgnoreCase(handle.getConnection().getMetaData().getDatabaseProductName());
        } catch (SQLException e) {
            throw new ConnectionException(e);
        }
    }

    private static String sha256(String data) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            return HexFormat.of().formatHex(digest.digest(data.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            // Every Java runtime is required to provide SHA-256.
            throw new IllegalStateException(e);
        }
    }

    private static String key(String action) {
        // Null maps to the empty string, which no switch case matches, so callers fall to their
        // default.
        return action == null ? "" : action.trim().toLowerCase(Locale.ROOT);
    }
}
