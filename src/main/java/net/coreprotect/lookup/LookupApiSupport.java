/*
 * Runs a filtered history lookup for API callers and turns each matching row into a string array
 * whose layout depends on the row's action. performLookup checks the runtime and database, copies
 * and normalizes the user, type, radius and action filters, builds a LookupRequest, then pauses
 * the consumer while FabricLookupExecutor queries rows. The rows are then converted inside one
 * database handle, where toApiRow resolves world, material, block data and action names to numeric
 * ids through DatabaseMapper. The small token parsers read space-separated key=value pairs from a
 * row's data text.
 */
package net.coreprotect.lookup;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;

import net.coreprotect.database.CoreProtectDatabase;
import net.coreprotect.database.DatabaseMapper;
import net.coreprotect.platform.PlatformLocation;
import net.coreprotect.services.CoreProtectRuntime;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

import org.jdbi.v3.core.Handle;

/**
 * Runs API lookups and converts the results to split string rows.
 */
public final class LookupApiSupport {

    /**
     * Serves as both the request's limit and the limit passed to queryLookupRows, so one call
     * returns at most this many rows.
     */
    private static final int API_LOOKUP_LIMIT = 100_000;

    private LookupApiSupport() {
    }

    /**
     * Runs a lookup and returns split string rows.
     *
     * @param runtime             runtime services, or {@code null} if the runtime has not started.
     * @param timeSeconds         lookup time in seconds; negative values are treated as zero.
     * @param restrictUsers       players or source names to include.
     * @param excludeUsers        players or source names to omit.
     * @param includeTypes        block or entity type restrictions.
     * @param excludeTypes        block or entity type exclusions.
     * @param actionList          action filters (1 place, 2 interact, 3 kill, other values up to 3 break).
     * @param radius              positive radius; values below 1 mean no radius restriction.
     * @param location            center location when a radius is given.
     * @return ordered rows, an empty list when no database is available, or {@code null} when the request cannot run.
     */
    public static List<String[]> performLookup(
            CoreProtectRuntime runtime,
            int timeSeconds,
            List<String> restrictUsers,
            List<String> excludeUsers,
            List<String> includeTypes,
            List<String> excludeTypes,
            List<Integer> actionList,
            int radius,
            PlatformLocation location) {
        // A null result means the request could not run at all; an empty list further down means
        // the runtime works but has no database.
        if (runtime == null || !runtime.isEnabled()) {
            return null;
        }

        CoreProtectDatabase database = runtime.database();
        if (database == null) {
            return List.of();
        }

        // Copies the caller's lists so adding "#global" below never changes them; a null list
        // becomes an empty one.
        List<String> users = restrictUsers == null ? new ArrayList<>() : new ArrayList<>(restrictUsers);
        List<String> excludes = excludeUsers == null ? new ArrayList<>() : new ArrayList<>(excludeUsers);
        // Folds every non-positive radius into the single sentinel -1, which the checks below and
        // the request rely on; for example, radius 0 becomes -1.
        if (radius < 1) {
            radius = -1;
        }

        if (users.isEmpty()) {
            users.add("#global");
        }

        // Refuses an unbounded global search: with no users and radius 0 the list becomes
        // ["#global"] and radius -1, so the method returns null. A "#global" entry mixed with
        // named users is refused the same way.
        if (users.contains("#global") && radius == -1) {
            return null;
        }

        if (radius > -1 && location == null) {
            return null;
        }

        Set<String> includes = normalizeTypes(includeTypes);
        Set<String> typeExcludes = normalizeTypes(excludeTypes);
        // Must follow normalizeTypes, because the default actions are chosen from the cleaned
        // include set.
        Set<String> actions = mapApiActions(actionList, includes);

        String world = location == null ? null : location.worldName();
        // The time is clamped so a negative value acts as zero, and the action flag is set only
        // when at least one action survived mapping.
        LookupRequest request = new LookupRequest(
                world,
                location,
                radius,
                Math.max(0, timeSeconds),
                0L,
                usersForRequest(users),
                normalizeUsers(excludes),
                includes,
                typeExcludes,
                actions,
                !actions.isEmpty(),
                Set.of(),
                false,
                1,
                API_LOOKUP_LIMIT);

        // The consumer is paused before querying and resumed in finally, so it restarts even when
        // the query or the row conversion throws.
        FabricLookupExecutor.pauseConsumerForLookup();
        try {
            String prefix = runtime.config().tablePrefixEffective();
            List<FabricLookupExecutor.LookupRow> rows = FabricLookupExecutor.queryLookupRows(database, prefix, request, 0L, API_LOOKUP_LIMIT);
            // One handle serves every row's id lookups, rather than opening one per row.
            return database.jdbi().withHandle(handle -> {
                List<String[]> results = new ArrayList<>(rows.size());
                for (FabricLookupExecutor.LookupRow row : rows) {
                    results.add(toApiRow(handle, prefix, row));
                }
                return results;
            });
        } finally {
            FabricLookupExecutor.resumeConsumerAfterLookup();
        }
    }

    /**
     * With no action ids, include types decide the defaults: ["stone", "minecraft:zombie"] gives
     * block_break and block_place, plus kill when zombie is found in the entity lookup. With
     * neither ids nor types, break and place are used. Ids [1, 5, 0] give block_place and
     * block_break, and 5 is dropped.
     */
    private static Set<String> mapApiActions(List<Integer> actionList, Set<String> includeTypes) {
        Set<String> actions = new LinkedHashSet<>();
        List<Integer> ids = actionList == null ? List.of() : actionList;
        if (ids.isEmpty() && !includeTypes.isEmpty()) {
            boolean includeBlocks = false;
            boolean includeEntities = false;
            for (String type : includeTypes) {
                if (isEntityType(type)) {
                    includeEntities = true;
                } else {
                    includeBlocks = true;
                }
            }
            if (includeBlocks) {
                actions.add("block_break");
                actions.add("block_place");
            }
            if (includeEntities) {
                actions.add("kill");
            }
        }
        if (ids.isEmpty() && actions.isEmpty()) {
            actions.add("block_break");
            actions.add("block_place");
        }
        for (Integer actionId : ids) {
            // Only values above 3 are skipped; zero and negative ids reach the default branch and
            // count as block_break.
            if (actionId == null || actionId > 3) {
                continue;
            }
            switch (actionId) {
                case 1 -> actions.add("block_place");
                case 2 -> actions.add("block_interaction");
                case 3 -> actions.add("kill");
                default -> actions.add("block_break");
            }
        }
        return actions;
    }

    /**
     * Drops blank names and any case of "#global", lowercases the rest and collapses duplicates
     * while keeping the first-seen order.
     */
    private static Set<String> usersForRequest(List<String> users) {
        Set<String> out = new LinkedHashSet<>();
        for (String user : users) {
            if (user == null || user.isBlank() || "#global".equalsIgnoreCase(user)) {
                continue;
            }
            out.add(user.toLowerCase(Locale.ROOT));
        }
        return out;
    }

    /**
     * Same filtering as usersForRequest, but a null list gives an empty set.
     */
    private static Set<String> normalizeUsers(List<String> users) {
        Set<String> out = new LinkedHashSet<>();
        if (users == null) {
            return out;
        }
        for (String user : users) {
            if (user == null || user.isBlank() || "#global".equalsIgnoreCase(user)) {
                continue;
            }
            out.add(user.toLowerCase(Locale.ROOT));
        }
        return out;
    }

    /**
     * Types keep their original case; only null and blank entries are removed.
     */
    private static Set<String> normalizeTypes(List<String> types) {
        Set<String> out = new LinkedHashSet<>();
        if (types == null) {
            return out;
        }
        for (String type : types) {
            if (type == null || type.isBlank()) {
                continue;
            }
            out.add(type);
        }
        return out;
    }

    private static boolean isEntityType(String type) {
        // A bare name gets the "minecraft:" namespace. An id that does not parse gives null and
        // counts as a block type.
        class_2960 id = class_2960.method_12829(type.contains(":") ? type : "minecraft:" + type);
        return id != null && class_7923.field_41177.method_10250(id);
    }

    /**
     * Each action family has its own column layout: 8 columns for sessions, 3 for username
     * changes, 7 for chat and commands, 13 for container actions and 11 for all others.
     */
    private static String[] toApiRow(Handle handle, String prefix, FabricLookupExecutor.LookupRow row) {
        // Converts milliseconds to whole seconds and clamps negatives to zero; 5999 ms becomes 5.
        long timeSeconds = Math.max(0, row.loggedAtUtcMillis() / 1000L);
        int x = row.x() == null ? 0 : row.x();
        int y = row.y() == null ? 0 : row.y();
        int z = row.z() == null ? 0 : row.z();
        String world = Objects.requireNonNullElse(row.world(), "");
        // A blank world maps to id 0 without touching the database.
        int worldId = world.isBlank() ? 0 : DatabaseMapper.worldId(handle, prefix, world);
        int rolledBack = row.rolledBack() == null ? 0 : row.rolledBack();

        if ("session_login".equals(row.action()) || "session_logout".equals(row.action())) {
            return new String[] {
                    Long.toString(timeSeconds),
                    row.actor(),
                    Integer.toString(x),
                    Integer.toString(y),
                    Integer.toString(z),
                    Integer.toString(worldId),
                    "0",
                    Integer.toString(DatabaseMapper.sessionActionId(row.action()))
            };
        }

        if ("username".equals(row.action())) {
            // The UUID comes from the "uuid=" token in the data text and is empty when that token
            // is missing.
            String uuid = extractToken(row.data(), "uuid");
            return new String[] { Long.toString(timeSeconds), uuid, row.actor() };
        }

        if ("chat".equals(row.action()) || "command".equals(row.action())) {
            return new String[] {
                    Long.toString(timeSeconds),
                    row.actor(),
                    Integer.toString(x),
                    Integer.toString(y),
                    Integer.toString(z),
                    row.data() == null ? "" : row.data(),
                    Integer.toString(worldId)
            };
        }

        // Material and block-data ids are resolved only after the session, username and chat
        // branches have returned, so those rows cost no lookups.
        int typeId = DatabaseMapper.materialId(handle, prefix, row.typeLower());
        int dataId = DatabaseMapper.blockDataId(handle, prefix, propertiesFromData(row.data()));

        if ("container".equals(row.action()) || "container_add".equals(row.action()) || "container_remove".equals(row.action())) {
            int actionId = DatabaseMapper.containerActionId(row.action());
            // The amount column is 0 when the data has no usable "amount=" token.
            int amount = extractAmount(row.data());
            return new String[] {
                    Long.toString(timeSeconds),
                    row.actor(),
                    Integer.toString(x),
                    Integer.toString(y),
                    Integer.toString(z),
                    Integer.toString(typeId),
                    Integer.toString(dataId),
                    Integer.toString(actionId),
                    Integer.toString(rolledBack),
                    Integer.toString(worldId),
                    Integer.toString(amount),
                    "0",
                    row.data() == null ? "" : row.data()
            };
        }

        // Any action not matched above is mapped as a block action.
        int actionId = DatabaseMapper.blockActionId(row.action());
        return new String[] {
                Long.toString(timeSeconds),
                row.actor(),
                Integer.toString(x),
                Integer.toString(y),
                Integer.toString(z),
                Integer.toString(typeId),
                Integer.toString(dataId),
                Integer.toString(actionId),
                Integer.toString(rolledBack),
                Integer.toString(worldId),
                row.data() == null ? "" : row.data()
        };
    }

    /**
     * Takes the first "data=" token and swaps commas for pipes; "data=facing=north,lit=true
     * amount=3" gives "facing=north|lit=true".
     */
    private static String propertiesFromData(String data) {
        if (data == null || data.isBlank()) {
            return "";
        }

        // Splits on single spaces, so a value containing a space is cut off at that space.
        String[] tokens = data.split(" ");
        for (String token : tokens) {
            if (token.startsWith("data=")) {
                return token.substring(5).replace(',', '|');
            }
        }

        return "";
    }

    private static int extractAmount(String data) {
        if (data == null) {
            return 0;
        }

        String[] tokens = data.split(" ");
        for (String token : tokens) {
            // Stops at the first "amount=" token even when it fails to parse; "amount=x amount=4"
            // gives 0.
            if (token.startsWith("amount=")) {
                try {
                    return Integer.parseInt(token.substring(7));
                } catch (NumberFormatException ignored) {
                    return 0;
                }
            }
        }

        return 0;
    }

    private static String extractToken(String data, String key) {
        if (data == null) {
            return "";
        }

        // The "=" in the prefix keeps a key such as "uuid" from matching a longer key like
        // "uuidx=".
        String prefix = key + "=";
        for (String token : data.split(" ")) {
            if (token.startsWith(prefix)) {
                return token.substring(prefix.length());
            }
        }

        return "";
    }
}
