/*
 * Routes a batch of generic log entries by action into six JDBC batches: block, chat, command,
 * item, session and sign. Each entry's space-separated key=value data string is parsed with the
 * token helpers. Block breaks are enriched before insertion. A break whose type is the fluid
 * placeholder takes the fluid type and level of the latest placement at that position. A break
 * without a rotation takes the rotation from that placement. Two per-call caches make this work:
 * they are filled by placements earlier in the same batch and by database lookups. Because the
 * batches execute only after the loop, the caches are the only way a break can see a placement
 * from the same call.
 */
package net.coreprotect.consumer.process;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.coreprotect.consumer.LogEntry;
import net.coreprotect.database.DatabaseMapper;

import org.jdbi.v3.core.Handle;

public final class Process {
    /**
     * These are matched against LogEntry.action() in processLogBatch. Any action not routed to
     * chat, command, session, sign, item or kill falls through to the block table.
     */
    public static final String ACTION_BLOCK_PLACE = "block_place";
    public static final String ACTION_BLOCK_BREAK = "block_break";
    public static final String ACTION_BLOCK_INTERACTION = "block_interaction";
    public static final String ACTION_CHAT = "chat";
    public static final String ACTION_COMMAND = "command";
    public static final String ACTION_CONTAINER = "container";
    public static final String ACTION_CONTAINER_ADD = "container_add";
    public static final String ACTION_CONTAINER_REMOVE = "container_remove";
    public static final String ACTION_ITEM = "item";
    public static final String ACTION_ITEM_BREAK = "item_break";
    public static final String ACTION_ITEM_BUY = "item_buy";
    public static final String ACTION_ITEM_CREATE = "item_create";
    public static final String ACTION_ITEM_DESTROY = "item_destroy";
    public static final String ACTION_ITEM_DROP = "item_drop";
    public static final String ACTION_ITEM_PICKUP = "item_pickup";
    public static final String ACTION_ITEM_SELL = "item_sell";
    public static final String ACTION_KILL = "kill";
    public static final String ACTION_SESSION = "session";
    public static final String ACTION_SESSION_LOGIN = "session_login";
    public static final String ACTION_SESSION_LOGOUT = "session_logout";
    public static final String ACTION_SIGN = "sign";
    public static final String ACTION_USERNAME = "username";

    /**
     * A block-break type value meaning that the real fluid must be found from an earlier
     * placement. It is compared case-insensitively.
     */
    private static final String FLUID_PLACEHOLDER_TYPE = "fluid";

    private Process() {
    }

    /**
     * Returns the total number of rows inserted across all tables, or 0 if any table reports a
     * failed statement. A null prefix is treated as empty.
     */
    public static int processLogBatch(Handle handle, String tablePrefix, List<LogEntry> batch) {
        Objects.requireNonNull(handle, "handle");
        String prefix = Objects.requireNonNullElse(tablePrefix, "");
        Objects.requireNonNull(batch, "batch");
        if (batch.isEmpty()) {
            return 0;
        }

        // The table name is kept on its own because the rotation and fluid lookups query the same
        // block table.
        String blockTableName = prefix + "block";
        String blockSql = "INSERT INTO " + blockTableName + " (time, user, wid, x, y, z, type, data, blockdata, action, rolled_back) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, 0)";
        String chatSql = "INSERT INTO " + prefix + "chat (time, user, wid, x, y, z, message) VALUES (?, ?, ?, ?, ?, ?, ?)";
        String commandSql = "INSERT INTO " + prefix + "command (time, user, wid, x, y, z, message) VALUES (?, ?, ?, ?, ?, ?, ?)";
        String itemSql = "INSERT INTO " + prefix + "item (time, user, wid, x, y, z, type, data, itemdata, amount, action, rolled_back) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, 0)";
        String sessionSql = "INSERT INTO " + prefix + "session (time, user, wid, x, y, z, action) VALUES (?, ?, ?, ?, ?, ?, ?)";
        String signSql = "INSERT INTO " + prefix + "sign (time, user, wid, x, y, z, action, color, color_secondary, data, waxed, face, line_1, line_2, line_3, line_4, line_5, line_6, line_7, line_8) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

        // All six batches are prepared up front, but a batch is executed only when its counter
        // shows that an entry was added.
        var blockInsert = handle.prepareBatch(blockSql);
        var chatInsert = handle.prepareBatch(chatSql);
        var commandInsert = handle.prepareBatch(commandSql);
        var itemInsert = handle.prepareBatch(itemSql);
        var sessionInsert = handle.prepareBatch(sessionSql);
        var signInsert = handle.prepareBatch(signSql);

        int blockEntries = 0;
        int chatEntries = 0;
        int commandEntries = 0;
        int itemEntries = 0;
        int sessionEntries = 0;
        int signEntries = 0;
        // All three caches are keyed by world:x:y:z and live only for this call. An empty-string
        // value records that a position was already checked and has nothing, which prevents a
        // repeated query.
        Map<String, String> placementRotationCache = new HashMap<>();
        Map<String, String> placementFluidCache = new HashMap<>();
        Map<String, String> placementFluidLevelCache = new HashMap<>();

        for (LogEntry entry : batch) {
            String action = entry.action();
            String data = entry.data();
            long time = DatabaseMapper.unixSeconds(entry.loggedAtUtcMillis());
            // A uuid is read only for session entries. For every other action the user is resolved
            // by name alone.
            String uuid = ACTION_SESSION.equals(action) ? extractToken(data, "uuid") : null;
            int userId = DatabaseMapper.userId(handle, prefix, entry.actor(), uuid);
            int worldId = DatabaseMapper.worldId(handle, prefix, entry.world());
            if (ACTION_CHAT.equals(action)) {
                chatInsert.add(time, userId, worldId, entry.x(), entry.y(), entry.z(), entry.data());
                chatEntries++;
                continue;
            }
            if (ACTION_COMMAND.equals(action)) {
                commandInsert.add(time, userId, worldId, entry.x(), entry.y(), entry.z(), entry.data());
                commandEntries++;
                continue;
            }
            if (ACTION_SESSION.equals(action)) {
                // Only an explicit record_username=true token, in any letter case, triggers the
                // username history write.
                if ("true".equalsIgnoreCase(extractToken(data, "record_username"))) {
                    DatabaseMapper.recordUsername(handle, prefix, entry.actor(), uuid, entry.loggedAtUtcMillis());
                }
                sessionInsert.add(
                        time,
                        userId,
                        worldId,
                        entry.x(),
                        entry.y(),
                        entry.z(),
                        DatabaseMapper.sessionActionId(extractToken(data, "session_action"))
                );
                sessionEntries++;
                continue;
            }
            if (ACTION_SIGN.equals(action)) {
                // Each line is URL-safe Base64 decoded. Missing, blank or empty-after-decoding
                // lines become null.
                String[] lines = new String[] {
                        decodeLine(extractToken(data, "line_1")),
                        decodeLine(extractToken(data, "line_2")),
                        decodeLine(extractToken(data, "line_3")),
                        decodeLine(extractToken(data, "line_4")),
                        decodeLine(extractToken(data, "line_5")),
                        decodeLine(extractToken(data, "line_6")),
                        decodeLine(extractToken(data, "line_7")),
                        decodeLine(extractToken(data, "line_8"))
                };

                // Each group of four lines is stored as all nulls when every line in the group is
                // blank. A group is kept whole as soon as any one of its lines has text.
                if (isBlank(lines[0]) && isBlank(lines[1]) && isBlank(lines[2]) && isBlank(lines[3])) {
                    lines[0] = null;
                    lines[1] = null;
                    lines[2] = null;
                    lines[3] = null;
                }
                if (isBlank(lines[4]) && isBlank(lines[5]) && isBlank(lines[6]) && isBlank(lines[7])) {
                    lines[4] = null;
                    lines[5] = null;
                    lines[6] = null;
                    lines[7] = null;
                }

                // sign_action defaults to 1 and the other numeric tokens default to 0. The glowing
                // token's value fills the data column.
                signInsert.add(
                        time,
                        userId,
                        worldId,
                        entry.x(),
                        entry.y(),
                        entry.z(),
                        parseInt(extractToken(data, "sign_action"), 1),
                        parseInt(extractToken(data, "color"), 0),
                        parseInt(extractToken(data, "color_secondary"), 0),
                        parseInt(extractToken(data, "glowing"), 0),
                        parseInt(extractToken(data, "waxed"), 0),
                        parseInt(extractToken(data, "face"), 0),
                        lines[0],
                        lines[1],
                        lines[2],
                        lines[3],
                        lines[4],
                        lines[5],
                        lines[6],
                        lines[7]
                );
                signEntries++;
                continue;
            }
            if (ACTION_ITEM.equals(action)) {
                // Example: "type=stone amount=0" stores the stone id with amount 1, because
                // parsePositiveInt clamps to at least 1. A blank item_data token is stored as null
                // text, but it is still passed to blockDataId.
                String type = extractTypeToken(data);
                int typeId = DatabaseMapper.materialId(handle, prefix, type == null || type.isBlank() ? "unknown" : type);
                int amount = parsePositiveInt(extractToken(data, "amount"), 1);
                int itemAction = DatabaseMapper.itemActionId(extractToken(data, "item_action"));
                String itemData = extractToken(data, "item_data");
                int itemDataId = DatabaseMapper.blockDataId(handle, prefix, itemData);
                itemInsert.add(
                        time,
                        userId,
                        worldId,
                        entry.x(),
                        entry.y(),
                        entry.z(),
                        typeId,
                        itemDataId,
                        blankToNull(itemData),
                        amount,
                        itemAction
                );
                itemEntries++;
                continue;
            }

            if (ACTION_KILL.equals(action)) {
                // A player victim is identified by a decoded name. It is stored as a block row
                // with type 0, the victim's user id in the data column, null blockdata and action
                // code 3.
                String victim = decodeLine(extractToken(data, "player"));
                if (victim != null && !victim.isBlank()) {
                    int victimId = DatabaseMapper.userId(handle, prefix, victim);
                    blockInsert.add(time, userId, worldId, entry.x(), entry.y(), entry.z(), 0, victimId, null, 3);
                    blockEntries++;
                    continue;
                }
                // A kill without a player token keeps its type token as the material and stores
                // the raw data string with data 0.
                String type = extractTypeToken(data);
                int typeId = DatabaseMapper.materialId(handle, prefix, type == null || type.isBlank() ? "unknown" : type);
                blockInsert.add(time, userId, worldId, entry.x(), entry.y(), entry.z(), typeId, 0, data, 3);
                blockEntries++;
                continue;
            }

            // Block breaks have no continue, so after enrichment they fall through to the generic
            // block insert below.
            if (ACTION_BLOCK_BREAK.equals(action)) {
                // A placeholder fluid type is replaced by the fluid last placed at this position; unresolved ones are skipped.
                if (isFluidPlaceholder(data)) {
                    String resolvedType = resolvePlacementFluidType(handle, blockTableName, prefix, entry, placementFluidCache, placementFluidLevelCache);
                    if (resolvedType == null || resolvedType.isBlank()) {
                        continue;
                    }
                    data = replaceTypeToken(data, resolvedType);
                    // A cached level token is appended only when the break's own data carries no
                    // fluid_level token.
                    String levelToken = getCachedFluidLevelToken(entry, placementFluidLevelCache);
                    if (levelToken != null && !levelToken.isBlank() && !hasFluidLevelToken(data)) {
                        data = appendToken(data, levelToken);
                    }
                }
                // An existing rotation token is left untouched. Only breaks without one are filled
                // from the latest placement.
                if (!hasRotationToken(data)) {
                    String rotationToken = resolvePlacementRotation(handle, blockTableName, prefix, entry, placementRotationCache);
                    if (rotationToken != null && !rotationToken.isBlank()) {
                        data = appendToken(data, rotationToken);
                    }
                }
            }
            // Placements update the caches before their own insert is queued, so a later break in
            // the same batch resolves against this placement instead of the database.
            if (ACTION_BLOCK_PLACE.equals(action)) {
                updateFluidPlacementCache(entry, data, placementFluidCache, placementFluidLevelCache);
                if (entry.world() != null && !entry.world().isBlank() && entry.x() != null && entry.y() != null && entry.z() != null) {
                    String placedRotation = extractRotationToken(data);
                    // The empty string stands for "placed without rotation". This stops a later
                    // break at the same position from querying older database rows.
                    placementRotationCache.put(buildPositionKey(entry.world(), entry.x(), entry.y(), entry.z()), placedRotation == null ? "" : placedRotation);
                }
            }
            // This is the generic path for places, enriched breaks and any other action. The full
            // data string goes into blockdata, and only its "data" token is mapped to a blockdata
            // id.
            String type = extractTypeToken(data);
            int typeId = DatabaseMapper.materialId(handle, prefix, type == null || type.isBlank() ? "unknown" : type);
            int blockDataId = DatabaseMapper.blockDataId(handle, prefix, extractToken(data, "data"));
            blockInsert.add(time, userId, worldId, entry.x(), entry.y(), entry.z(), typeId, blockDataId, data, DatabaseMapper.blockActionId(action));
            blockEntries++;
        }

        // The tables execute in a fixed order. The first one that reports a failure returns 0 at
        // once, so tables later in the order are never executed.
        int rows = 0;
        if (blockEntries > 0) {
            int blockRows = countRows(blockInsert.execute());
            if (blockRows < 0) {
                return 0;
            }
            rows += blockRows;
        }
        if (chatEntries > 0) {
            int chatRows = countRows(chatInsert.execute());
            if (chatRows < 0) {
                return 0;
            }
            rows += chatRows;
        }
        if (commandEntries > 0) {
            int commandRows = countRows(commandInsert.execute());
            if (commandRows < 0) {
                return 0;
            }
            rows += commandRows;
        }
        if (itemEntries > 0) {
            int itemRows = countRows(itemInsert.execute());
            if (itemRows < 0) {
                return 0;
            }
            rows += itemRows;
        }
        if (sessionEntries > 0) {
            int sessionRows = countRows(sessionInsert.execute());
            if (sessionRows < 0) {
                return 0;
            }
            rows += sessionRows;
        }
        if (signEntries > 0) {
            int signRows = countRows(signInsert.execute());
            if (signRows < 0) {
                return 0;
            }
            rows += signRows;
        }
        return rows;
    }

    /**
     * Uses the same counting rules as ContainerProcess, but returns -1 so the caller can tell a
     * failure apart from zero rows. For example, [2, -2] gives 3 and [1, -3] gives -1.
     */
    private static int countRows(int[] results) {
        int rows = 0;
        for (int result : results) {
            if (result > 0) {
                rows += result;
            } else if (result == java.sql.Statement.SUCCESS_NO_INFO) {
                rows += 1;
            } else if (result < 0 && result != java.sql.Statement.SUCCESS_NO_INFO) {
                return -1;
            }
        }
        return rows;
    }

    /**
     * Looks up the newest row with action 1 at the entry's position and returns its normalized
     * rotation token. The result, including "none" stored as the empty string, is cached per
     * position. Entries without a world or full coordinates return null without a query.
     */
    private static String resolvePlacementRotation(Handle handle, String blockTableName, String prefix, LogEntry entry, Map<String, String> cache) {
        if (handle == null || blockTableName == null || entry == null) {
            return null;
        }
        String world = entry.world();
        Integer x = entry.x();
        Integer y = entry.y();
        Integer z = entry.z();
        if (world == null || world.isBlank() || x == null || y == null || z == null) {
            return null;
        }
        String key = world + ":" + x + ":" + y + ":" + z;
        if (cache.containsKey(key)) {
            String cached = cache.get(key);
            return cached == null || cached.isEmpty() ? null : cached;
        }
        int worldId = DatabaseMapper.worldId(handle, prefix, world);
        String sql = "SELECT blockdata FROM " + blockTableName + " WHERE wid = ? AND x = ? AND y = ? AND z = ? AND action = ? ORDER BY time DESC LIMIT 1";
        String placementData = handle.createQuery(sql)
                .bind(0, worldId)
                .bind(1, x)
                .bind(2, y)
                .bind(3, z)
                .bind(4, 1)
                .map((rs, ctx) -> rs.getString("blockdata"))
                .findOne()
                .orElse(null);

        String rotationToken = extractRotationToken(placementData);
        cache.put(key, rotationToken == null ? "" : rotationToken);
        return rotationToken;
    }

    /**
     * Reads up to 20 rows with action 1 at this position, newest first, limited to times at or
     * before the break. The first row whose type is not the placeholder wins, and its fluid_level
     * token is cached alongside it. For example, rows with types [fluid, water] resolve to water.
     * If every row is a placeholder or none exist, "" is cached and null is returned.
     */
    private static String resolvePlacementFluidType(Handle handle, String blockTableName, String prefix, LogEntry entry, Map<String, String> cache, Map<String, String> levelCache) {
        if (handle == null || blockTableName == null || entry == null) {
            return null;
        }
        String world = entry.world();
        Integer x = entry.x();
        Integer y = entry.y();
        Integer z = entry.z();
        if (world == null || world.isBlank() || x == null || y == null || z == null) {
            return null;
        }
        String key = buildPositionKey(world, x, y, z);
        if (cache.containsKey(key)) {
            String cached = cache.get(key);
            return cached == null || cached.isEmpty() ? null : cached;
        }

        int worldId = DatabaseMapper.worldId(handle, prefix, world);
        String sql = "SELECT blockdata FROM " + blockTableName + " WHERE wid = ? AND x = ? AND y = ? AND z = ? AND action = ? AND time <= ? ORDER BY time DESC LIMIT 20";
        List<String> placementData = handle.createQuery(sql)
                .bind(0, worldId)
                .bind(1, x)
                .bind(2, y)
                .bind(3, z)
                .bind(4, 1)
                .bind(5, DatabaseMapper.unixSeconds(entry.loggedAtUtcMillis()))
                .map((rs, ctx) -> rs.getString("blockdata"))
                .list();

        String resolved = null;
        String fluidLevelToken = null;
        for (String candidate : placementData) {
            String type = extractTypeToken(candidate);
            resolved = resolveFluidTypeKey(type);
            if (resolved != null) {
                fluidLevelToken = extractFluidLevelToken(candidate);
                break;
            }
        }

        cache.put(key, resolved == null ? "" : resolved);
        if (fluidLevelToken != null && !fluidLevelToken.isBlank()) {
            levelCache.put(key, fluidLevelToken);
        }
        return resolved;
    }

    /**
     * Only placements with a non-placeholder type change the caches. Those overwrite any earlier
     * value for the position, so the latest placement in the batch wins.
     */
    private static void updateFluidPlacementCache(LogEntry entry, String data, Map<String, String> cache, Map<String, String> levelCache) {
        if (entry == null || data == null || data.isBlank()) {
            return;
        }
        String world = entry.world();
        Integer x = entry.x();
        Integer y = entry.y();
        Integer z = entry.z();
        if (world == null || world.isBlank() || x == null || y == null || z == null) {
            return;
        }
        String type = extractTypeToken(data);
        String resolved = resolveFluidTypeKey(type);
        if (resolved == null) {
            return;
        }
        String key = buildPositionKey(world, x, y, z);
        cache.put(key, resolved);
        String fluidLevelToken = extractFluidLevelToken(data);
        if (fluidLevelToken != null && !fluidLevelToken.isBlank()) {
            levelCache.put(key, fluidLevelToken);
        }
    }

    /**
     * Returns the whole normalized token, such as "rotation=3", rather than just the value. A
     * first rotation token that normalizes to null yields null; any later one is not examined.
     */
    private static String extractRotationToken(String data) {
        if (data == null || data.isBlank()) {
            return null;
        }
        String[] parts = data.split("\\s+");
        for (String part : parts) {
            if (part.startsWith("rotation=")) {
                String value = part.substring("rotation=".length());
                return normalizeRotationToken(value);
            }
        }
        return null;
    }

    private static boolean hasRotationToken(String data) {
        return extractRotationToken(data) != null;
    }

    private static boolean isFluidPlaceholder(String data) {
        String type = extractTypeToken(data);
        return type != null && FLUID_PLACEHOLDER_TYPE.equalsIgnoreCase(type);
    }

    private static String extractTypeToken(String data) {
        return extractToken(data, "type");
    }

    /**
     * The first whitespace-separated token that starts with key= supplies the value. Values
     * therefore cannot contain whitespace. For example, extractToken("type=oak data=x", "data")
     * returns "x".
     */
    private static String extractToken(String data, String key) {
        if (data == null || data.isBlank()) {
            return null;
        }
        String prefix = key + "=";
        String[] parts = data.split("\\s+");
        for (String part : parts) {
            if (part.startsWith(prefix)) {
                return part.substring(prefix.length());
            }
        }
        return null;
    }

    private static String blankToNull(String value) {
        return value == null || value.isBlank() ? null : value;
    }

    /**
     * Non-digits are removed before parsing, and the result is clamped to at least 1. So "x5"
     * gives 5, "0" gives 1, and "-3" gives 3. A value with no digits at all throws inside the try
     * and returns the fallback.
     */
    private static int parsePositiveInt(String value, int fallback) {
        if (value == null || value.isBlank()) {
            return fallback;
        }
        try {
            return Math.max(1, Integer.parseInt(value.replaceAll("[^0-9]", "")));
        } catch (NumberFormatException ignored) {
            return fallback;
        }
    }

    /**
     * Digits and minus signs survive, so "7b" gives 7. A value that is left empty or malformed,
     * such as "-" or "1-2", throws inside the try and returns the fallback.
     */
    private static int parseInt(String value, int fallback) {
        if (value == null || value.isBlank()) {
            return fallback;
        }
        try {
            return Integer.parseInt(value.replaceAll("[^0-9-]", ""));
        } catch (NumberFormatException ignored) {
            return fallback;
        }
    }

    private static boolean isBlank(String value) {
        return value == null || value.isBlank();
    }

    /**
     * Input that is not valid URL-safe Base64 is returned unchanged rather than rejected.
     */
    private static String decodeLine(String value) {
        if (value == null || value.isBlank()) {
            return null;
        }
        try {
            String decoded = new String(java.util.Base64.getUrlDecoder().decode(value), java.nio.charset.StandardCharsets.UTF_8);
            return decoded.isEmpty() ? null : decoded;
        } catch (IllegalArgumentException ignored) {
            return value;
        }
    }

    /**
     * Unlike extractToken, this returns the full "fluid_level=..." token, so it can be appended to
     * another data string as it is.
     */
    private static String extractFluidLevelToken(String data) {
        if (data == null || data.isBlank()) {
            return null;
        }
        String[] parts = data.split("\\s+");
        for (String part : parts) {
            if (part.startsWith("fluid_level=")) {
                return part;
            }
        }
        return null;
    }

    private static boolean hasFluidLevelToken(String data) {
        return extractFluidLevelToken(data) != null;
    }

    private static String buildPositionKey(String world, Integer x, Integer y, Integer z) {
        return world + ":" + x + ":" + y + ":" + z;
    }

    private static String getCachedFluidLevelToken(LogEntry entry, Map<String, String> levelCache) {
        if (entry == null) {
            return null;
        }
        String world = entry.world();
        Integer x = entry.x();
        Integer y = entry.y();
        Integer z = entry.z();
        if (world == null || world.isBlank() || x == null || y == null || z == null) {
            return null;
        }
        return levelCache.get(buildPositionKey(world, x, y, z));
    }

    /**
     * Only the first type token is replaced, and all runs of whitespace collapse to single spaces.
     * For example, "type=fluid  x=1" with "water" gives "type=water x=1". Data with no type token
     * gets one appended.
     */
    private static String replaceTypeToken(String data, String newType) {
        if (data == null || data.isBlank()) {
            return "type=" + newType;
        }
        String[] parts = data.split("\\s+");
        boolean replaced = false;
        StringBuilder builder = new StringBuilder();
        for (String part : parts) {
            String value = part;
            if (!replaced && part.startsWith("type=")) {
                value = "type=" + newType;
                replaced = true;
            }
            if (builder.length() > 0) {
                builder.append(' ');
            }
            builder.append(value);
        }
        if (!replaced) {
            builder.append(" type=").append(newType);
        }
        return builder.toString();
    }

    /**
     * Returns the trimmed type. It returns null for blank input or for the placeholder itself, so
     * only real fluid types count as resolved.
     */
    private static String resolveFluidTypeKey(String type) {
        if (type == null || type.isBlank()) {
            return null;
        }
        String trimmed = type.trim();
        if (FLUID_PLACEHOLDER_TYPE.equalsIgnoreCase(trimmed)) {
            return null;
        }
        return trimmed;
    }

    /**
     * A numeric rotation is rewritten in its parsed form, and zero or negative values are dropped.
     * So "3" gives "rotation=3" and "0" gives null. A value with no number is kept verbatim, as in
     * "rotation=north".
     */
    private static String normalizeRotationToken(String value) {
        if (value == null || value.isBlank()) {
            return null;
        }
        Integer index = parseRotationIndex(value);
        if (index != null) {
            if (index <= 0) {
                return null;
            }
            return "rotation=" + index;
        }
        return "rotation=" + value;
    }

    /**
     * The leading number is tried first. If that fails, the number after the first "index=" is
     * used. For example, "3abc" gives 3, and "dir,index=5" gives 5.
     */
    private static Integer parseRotationIndex(String value) {
        if (value == null || value.isBlank()) {
            return null;
        }

        Integer parsed = tryParseRotationIndex(value);
        if (parsed != null) {
            return parsed;
        }

        int indexPos = value.indexOf("index=");
        if (indexPos >= 0) {
            parsed = tryParseRotationIndex(value.substring(indexPos + 6));
            if (parsed != null) {
                return parsed;
            }
        }

        return null;
    }

    /**
     * Skips leading whitespace, accepts one optional minus sign, and then reads digits up to the
     * first non-digit. So " -12x" gives -12, while "x" and "-" give null.
     */
    private static Integer tryParseRotationIndex(String value) {
        int i = 0;
        int len = value.length();
        while (i < len && Character.isWhitespace(value.charAt(i))) {
            i++;
        }
        if (i >= len) {
            return null;
        }
        int sign = 1;
        if (value.charAt(i) == '-') {
            sign = -1;
            i++;
        }
        int digits = 0;
        int number = 0;
        while (i < len) {
            char ch = value.charAt(i);
            if (!Character.isDigit(ch)) {
                break;
            }
            digits++;
            number = (number * 10) + (ch - '0');
            i++;
        }
        if (digits == 0) {
            return null;
        }
        return number * sign;
    }

    /**
     * A blank token leaves the data unchanged, and blank data is replaced by the token alone, so
     * no stray separating space is added.
     */
    private static String appendToken(String data, String token) {
        if (token == null || token.isBlank()) {
            return data;
        }
        if (data == null || data.isBlank()) {
            return token;
        }
        return data + " " + token;
    }
}
