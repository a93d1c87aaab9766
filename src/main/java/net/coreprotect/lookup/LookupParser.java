/*
 * Turns the arguments of a lookup command into either a LookupRequest or a localized error
 * message. parse first reads every token, matching it by prefix, into local state: page, rows,
 * time range, users, type includes and excludes, actions, message filters, coordinates and a
 * radius or world scope. It then applies cross-checks and defaults in a fixed order and stops at
 * the first failed check. The private helpers each read one kind of value, and ParseResult carries
 * either the built request or the error text.
 */
package net.coreprotect.lookup;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;

import net.coreprotect.CoreProtect;
import net.coreprotect.command.CommandArguments;
import net.coreprotect.command.parser.TimeParser;
import net.coreprotect.command.parser.UserParser;
import net.coreprotect.command.parser.WorldParser;
import net.coreprotect.config.CoreProtectConfig;
import net.coreprotect.language.Phrase;
import net.coreprotect.platform.PlatformLocation;
import net.coreprotect.platform.PlatformSender;
import net.coreprotect.util.WorldNames;
import net.coreprotect.util.WorldUtils;
import net.coreprotect.worldedit.WorldEditSelection;
import net.coreprotect.worldedit.WorldEditSupport;
import net.minecraft.class_1937;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_5321;
import net.minecraft.class_7924;
import net.minecraft.server.MinecraftServer;

public final class LookupParser {

    private LookupParser() {
    }

    /**
     * Tokens are read left to right, so a later token of the same kind replaces an earlier scalar
     * value such as page, time or radius, while the sets only grow. A token with a colon whose
     * prefix matches nothing is silently ignored. The checks after the loop run in a fixed order,
     * and some depend on earlier ones having added values: the inventory exclusions added before
     * the history check make any inventory lookup that also names a history action fail with the
     * "e:" error.
     */
    public static ParseResult parse(List<String> args, String defaultWorld, PlatformLocation location, CoreProtectConfig config, PlatformSender sender) {
        int page = 1;
        int rows = 0;
        // A radius of -1 means no radius; every check below tests radius >= 0 to decide whether
        // one was given.
        int radius = -1;
        int radiusX = -1;
        // Stays null unless the radius gave a vertical size or came from a WorldEdit selection.
        Integer radiusY = null;
        int radiusZ = -1;
        String world = normalizeWorld(defaultWorld);
        boolean global = false;
        boolean countOnly = false;
        TimeParser.TimeRange time = TimeParser.TimeRange.EMPTY;
        // Starts at the sender's location, and a c: token can move it. parseCoordinates takes the
        // world of the current origin, so the world name only matters while origin is null.
        PlatformLocation origin = location;
        Set<String> users = new LinkedHashSet<>();
        Set<String> excludeUsers = new LinkedHashSet<>();
        Set<String> includes = new LinkedHashSet<>();
        Set<String> excludes = new LinkedHashSet<>();
        Set<String> actions = new LinkedHashSet<>();
        Set<String> filters = new LinkedHashSet<>();
        boolean actionFilterSpecified = false;
        WorldEditSelection worldEditSelection = null;
        boolean worldScopeSpecified = false;

        List<String> arguments = CommandArguments.mergeSeparatedValues(args);
        if (arguments.isEmpty()) {
            return ParseResult.error(Phrase.build(Phrase.MISSING_PARAMETERS, "/co l <params>"));
        }

        for (String raw : arguments) {
            // Null entries become empty and are skipped. The prefix match uses the lower-cased
            // copy, but value() reads the original token, so values keep their case.
            String token = raw == null ? "" : raw.trim();
            String lower = token.toLowerCase(Locale.ROOT);
            if (token.isBlank()) {
                continue;
            }
            // The bare words count and sum, with or without '#', only set the count flag and never
            // fall through to the user rule.
            if ("#count".equals(lower) || "#sum".equals(lower) || "count".equals(lower) || "sum".equals(lower)) {
                countOnly = true;
            }
            else if (starts(lower, "page:")) {
                // "page:0" and "page:" keep the current page, and "page:2a3" reads as 23 because
                // non-digits are removed first.
                page = positiveInt(value(token), page);
            }
            else if (starts(lower, "rows:", "row:", "limit:")) {
                int parsedRows = TimeParser.parseRows(value(token));
                // A rows value that does not parse to a positive number keeps the earlier value,
                // and 0 later becomes the action-based default.
                rows = parsedRows > 0 ? TimeParser.clampRows(parsedRows) : rows;
            }
            else if (starts(lower, "t:", "time:")) {
                time = TimeParser.parseRange(value(token));
            }
            else if (starts(lower, "u:", "user:", "users:", "p:")) {
                UserParser.addUsers(users, value(token));
            }
            else if (starts(lower, "i:", "include:", "item:", "items:", "b:", "block:", "blocks:", "type:")) {
                addList(includes, value(token));
            }
            else if (starts(lower, "e:", "exclude:")) {
                UserParser.addExcludedUsers(excludes, excludeUsers, value(token));
            }
            else if (starts(lower, "a:", "action:")) {
                // Set before parsing, but an invalid action returns an error straight away, so
                // this flag only matters on success.
                actionFilterSpecified = true;
                if (!parseActions(actions, value(token))) {
                    return ParseResult.error(Phrase.build(Phrase.INVALID_ACTION));
                }
            }
            else if (starts(lower, "f:", "filter:")) {
                addList(filters, value(token));
            }
            else if (starts(lower, "c:", "coord:", "coords:", "cord:", "cords:", "coordinate:", "coordinates:", "cordinate:", "cordinates:", "position:", "location:")) {
                PlatformLocation parsed = parseCoordinates(origin, world, value(token));
                if (parsed != null) {
                    origin = parsed;
                }
            }
            else if (starts(lower, "r:", "radius:")) {
                String radiusValue = value(token).trim();
                if (WorldParser.isGlobalRadius(radiusValue)) {
                    // Only the single radius is reset here; the per-axis values from an earlier r:
                    // token stay as they were.
                    global = true;
                    radius = -1;
                }
                else if (WorldParser.isWorldEditRadius(radiusValue)) {
                    // Takes its world, centre, axis radii and largest dimension from the sender's
                    // WorldEdit selection, and fails if the sender has none.
                    WorldEditSelection selection = WorldEditSupport.selection(sender);
                    if (selection == null) {
                        return ParseResult.error(Phrase.build(Phrase.INVALID_SELECTION, "WorldEdit"));
                    }
                    world = selection.world();
                    origin = selection.origin();
                    radius = selection.maxDimension();
                    radiusX = selection.radiusX();
                    radiusY = selection.radiusY();
                    radiusZ = selection.radiusZ();
                    worldEditSelection = selection;
                    worldScopeSpecified = true;
                }
                else if (radiusValue.startsWith("#")) {
                    // "r:#name" limits the lookup to one world and clears any numeric radius from
                    // an earlier r: token.
                    world = WorldUtils.scopedWorldName(radiusValue.substring(1));
                    worldScopeSpecified = true;
                    radius = -1;
                    radiusX = -1;
                    radiusY = null;
                    radiusZ = -1;
                }
                else {
                    RadiusSelection selection = parseRadiusSelection(radiusValue);
                    if (selection == null) {
                        return ParseResult.error(Phrase.build(Phrase.INVALID_RADIUS));
                    }
                    radius = selection.max();
                    radiusX = selection.x();
                    radiusY = selection.y();
                    radiusZ = selection.z();
                }
            }
            else if (UserParser.isValidUserToken(token) && !token.contains(":")) {
                UserParser.addUsers(users, token);
            }
        }

        // Message filters only apply to chat and command rows. With no action given they default
        // to both, and any other action makes the filter an error.
        if (!filters.isEmpty()) {
            if (actions.isEmpty()) {
                actions.add("chat");
                actions.add("command");
            }
            else if (actions.stream().anyMatch(action -> !isMessageLookup(action))) {
                return ParseResult.error(Phrase.build(Phrase.INCOMPATIBLE_ACTION, "f:<filter>"));
            }
        }

        if (rows <= 0) {
            rows = defaultRows(actions);
        }

        // Without an older-than time, a lookup by user or type is refused unless it is a history
        // lookup.
        if (time.olderSeconds() <= 0 && !isHistoryLookup(actions) && (!users.isEmpty() || !includes.isEmpty())) {
            return ParseResult.error(Phrase.build(Phrase.MISSING_LOOKUP_TIME, "{1}"));
        }

        // The older bound must be strictly greater than the newer one: older 7200 with newer 3600
        // passes, while equal bounds fail.
        if (time.olderSeconds() > 0 && time.newerSeconds() >= time.olderSeconds()) {
            return ParseResult.error(Phrase.build(Phrase.INVALID_TIME_RANGE, "t:2h-1h"));
        }

        // The maximum is enforced only when a config is present and its limit is positive, so 0
        // means unlimited.
        if (radius >= 0 && config != null && config.maxRadius() > 0) {
            if (radius > config.maxRadius()) {
                return ParseResult.error(Phrase.build(Phrase.MAXIMUM_RADIUS, Integer.toString(config.maxRadius()), "{1}") + " " + Phrase.build(Phrase.GLOBAL_LOOKUP));
            }
        }

        // A radius needs a centre; for example, a sender with no location who gives no c: token is
        // refused.
        if (radius >= 0 && origin == null) {
            return ParseResult.error(Phrase.build(Phrase.COMMAND_PLAYERS));
        }

        LookupTypeFilters.TypeValidation typeValidation = LookupTypeFilters.validate(includes, excludes);
        if (typeValidation.error() != null) {
            return ParseResult.error(typeValidation.error());
        }
        // Replaces both sets with the validated versions, so later steps and the request see the
        // normalized type tokens.
        includes = new LinkedHashSet<>(typeValidation.includes());
        excludes = new LinkedHashSet<>(typeValidation.excludes());
        // Entity types pair only with the kill action: any other action set without kill is an
        // error, and an empty set gets kill added.
        if (typeValidation.hasEntity() && !actions.isEmpty() && !actions.contains("kill")) {
            return ParseResult.error(Phrase.build(Phrase.INVALID_INCLUDE_COMBO));
        }
        if (typeValidation.hasEntity() && actions.isEmpty()) {
            actions.add("kill");
        }

        // Inventory lookups need named real users, not '#' placeholders. They also hide a few
        // block types and hopper activity by adding them to the exclusion sets.
        if (isInventoryLookup(actions)) {
            if (users.isEmpty()) {
                return ParseResult.error(Phrase.build(Phrase.MISSING_ACTION_USER));
            }
            for (String user : users) {
                if (user.startsWith("#")) {
                    return ParseResult.error(Phrase.build(Phrase.INVALID_USERNAME, user));
                }
            }
            excludes.add("minecraft:fire");
            excludes.add("minecraft:water");
            excludes.add("minecraft:farmland");
            excludeUsers.add("#hopper");
        }

        if (isHistoryLookup(actions)) {
            // Username history cannot be limited by place, and no history lookup accepts type
            // includes, type excludes or user excludes.
            if (actions.contains("username") && (radius >= 0 || worldScopeSpecified || worldEditSelection != null)) {
                return ParseResult.error(Phrase.build(Phrase.INCOMPATIBLE_ACTION, "r:"));
            }
            if (!includes.isEmpty()) {
                return ParseResult.error(Phrase.build(Phrase.INCOMPATIBLE_ACTION, "i:"));
            }
            if (!excludes.isEmpty() || !excludeUsers.isEmpty()) {
                return ParseResult.error(Phrase.build(Phrase.INCOMPATIBLE_ACTION, "e:"));
            }
        }

        if (users.contains("#container") && (actions.contains("chat") || actions.contains("command") || actions.contains("session") || actions.contains("session_login") || actions.contains("session_logout") || actions.contains("username") || actions.contains("sign") || actions.contains("item"))) {
            return ParseResult.error(Phrase.build(Phrase.INVALID_USERNAME, "#container"));
        }

        // Something must narrow the lookup: a user, a type, a radius or a history action. The
        // message chosen depends on whether a global or world scope was given.
        if (users.isEmpty() && includes.isEmpty() && radius < 0 && !isHistoryLookup(actions)) {
            if (!global && !worldScopeSpecified) {
                return ParseResult.error(Phrase.build(Phrase.MISSING_LOOKUP_USER, "{2}"));
            }
            return ParseResult.error(Phrase.build(Phrase.MISSING_LOOKUP_USER, "{1}"));
        }
        if (users.size() == 1 && users.contains("#global") && actions.contains("username")) {
            return ParseResult.error(Phrase.build(Phrase.MISSING_PARAMETERS, "/co l a:username u:<user>"));
        }
        users = new LinkedHashSet<>(UserParser.normalizeUsers(users));

        // Global lookups, and history lookups with no radius, world scope or selection, carry a
        // null world. A radius instead always takes the world of the origin, which may be the
        // world of a c: coordinate.
        String effectiveWorld = global || isUnscopedHistoryLookup(actions, radius, worldScopeSpecified, worldEditSelection) ? null : world;
        if (radius >= 0 && origin != null) {
            effectiveWorld = origin.worldName();
        }
        return ParseResult.success(new LookupRequest(effectiveWorld, origin, radius, radiusX, radiusY, radiusZ, time.olderSeconds(), time.newerSeconds(), users, excludeUsers, includes, excludes,
                actions, actionFilterSpecified, filters, countOnly, Math.max(1, page), TimeParser.clampRows(rows), worldEditSelection));
    }

    /**
     * Each comma-separated part may match several alias groups, so "block" adds both block_place
     * and block_break, and "inventory" adds container and item. The method returns false as soon
     * as a part adds nothing new, so an unknown word fails, and so does a repeated one:
     * "a:chat,chat", or a second "a:chat" token, is rejected as an invalid action.
     */
    private static boolean parseActions(Set<String> out, String value) {
        for (String part : split(value)) {
            // Only one leading '#' is removed, then the part is lower-cased, so "#Chat" matches
            // chat.
            String normalized = part.startsWith("#") ? part.substring(1) : part;
            normalized = normalized.toLowerCase(Locale.ROOT);
            int sizeBefore = out.size();
            if (normalized.equals("block") || normalized.equals("blocks") || normalized.equals("block-change") || normalized.equals("change") || normalized.equals("changes")
                    || normalized.equals("+block") || normalized.equals("+blocks") || normalized.equals("block+") || normalized.equals("place") || normalized.equals("placed") || normalized.equals("block-place") || normalized.equals("block_place")) {
                out.add("block_place");
            }
            if (normalized.equals("block") || normalized.equals("blocks") || normalized.equals("block-change") || normalized.equals("change") || normalized.equals("changes")
                    || normalized.equals("-block") || normalized.equals("-blocks") || normalized.equals("block-") || normalized.equals("break") || normalized.equals("broke") || normalized.equals("remove")
                    || normalized.equals("destroy") || normalized.equals("block-break") || normalized.equals("block-remove") || normalized.equals("block_break")) {
                out.add("block_break");
            }
            if (normalized.equals("click") || normalized.equals("clicks") || normalized.equals("interaction") || normalized.equals("interact") || normalized.equals("player-interact")
                    || normalized.equals("player-interaction") || normalized.equals("player-click") || normalized.equals("block_interaction")) {
                out.add("block_interaction");
            }
            if (normalized.equals("chat") || normalized.equals("chats") || normalized.equals("message") || normalized.equals("messages")) {
                out.add("chat");
            }
            if (normalized.equals("command") || normalized.equals("commands")) {
                out.add("command");
            }
            if (normalized.equals("kill") || normalized.equals("kills") || normalized.equals("death") || normalized.equals("deaths") || normalized.equals("entity-kill")
                    || normalized.equals("entity-kills") || normalized.equals("entity-death") || normalized.equals("entity-deaths")) {
                out.add("kill");
            }
            if (normalized.equals("container") || normalized.equals("containers") || normalized.equals("container-change") || normalized.equals("chest") || normalized.equals("transaction") || normalized.equals("transactions")) {
                out.add("container");
            }
            if (normalized.equals("+container") || normalized.equals("container+") || normalized.equals("container-add") || normalized.equals("container_add") || normalized.equals("add-container") || normalized.equals("add") || normalized.equals("put")) {
                out.add("container_add");
            }
            if (normalized.equals("-container") || normalized.equals("container-") || normalized.equals("remove-container") || normalized.equals("container-remove") || normalized.equals("container_remove") || normalized.equals("take")) {
                out.add("container_remove");
            }
            if (normalized.equals("inventory") || normalized.equals("inventories") || normalized.equals("inv")) {
                out.add("container");
                out.add("item");
            }
            if (normalized.equals("+inventory") || normalized.equals("inventory+") || normalized.equals("+inventories") || normalized.equals("inv+") || normalized.equals("+inv")) {
                out.add("container");
                out.add("item");
                // The "+" inventory form adds container_remove and item_pickup, while the "-" form
                // below adds container_add and item_drop, each on top of container and item.
                out.add("container_remove");
                out.add("item_pickup");
            }
            if (normalized.equals("-inventory") || normalized.equals("inventory-") || normalized.equals("-inventories") || normalized.equals("inv-") || normalized.equals("-inv")) {
                out.add("container");
                out.add("item");
                out.add("container_add");
                out.add("item_drop");
            }
            if (normalized.equals("item") || normalized.equals("items")) {
                out.add("item");
            }
            if (normalized.equals("+item") || normalized.equals("item+") || normalized.equals("+items") || normalized.equals("items+") || normalized.equals("pickup") || normalized.equals("pickups")
                    || normalized.equals("withdraw") || normalized.equals("withdraws") || normalized.equals("withdrew")) {
                out.add("item_pickup");
            }
            if (normalized.equals("-item") || normalized.equals("item-") || normalized.equals("-items") || normalized.equals("items-") || normalized.equals("drop") || normalized.equals("drops")
                    || normalized.equals("deposit") || normalized.equals("deposits") || normalized.equals("deposited")) {
                out.add("item_drop");
            }
            if (normalized.equals("session") || normalized.equals("sessions") || normalized.equals("connection") || normalized.equals("connections")) {
                out.add("session");
            }
            if (normalized.equals("+session") || normalized.equals("+sessions") || normalized.equals("session+") || normalized.equals("login") || normalized.equals("logins") || normalized.equals("+connection") || normalized.equals("connection+")) {
                out.add("session_login");
            }
            if (normalized.equals("-session") || normalized.equals("-sessions") || normalized.equals("session-") || normalized.equals("logout") || normalized.equals("logouts") || normalized.equals("-connection") || normalized.equals("connection-")) {
                out.add("session_logout");
            }
            if (normalized.equals("sign") || normalized.equals("signs")) {
                out.add("sign");
            }
            if (normalized.equals("username") || normalized.equals("usernames") || normalized.equals("user") || normalized.equals("users") || normalized.equals("name") || normalized.equals("names")
                    || normalized.equals("uuid") || normalized.equals("uuids") || normalized.equals("username-change") || normalized.equals("username-changes") || normalized.equals("name-change") || normalized.equals("name-changes")) {
                out.add("username");
            }
            if (out.size() == sizeBefore) {
                return false;
            }
        }
        return true;
    }

    /**
     * Reads "X", "XxY" or "XxYxZ", where Z defaults to X and Y stays null when not given. "10x4"
     * gives x=10, y=4, z=10, max=10, and "10x4x6" gives max=10. Because String.split drops
     * trailing empty strings, "5x" reads as "5", while "x5" fails on its empty first part.
     */
    private static RadiusSelection parseRadiusSelection(String value) {
        final String normalized = value == null ? "" : value.trim().toLowerCase(Locale.ROOT);
        // The WorldEdit keywords return null here, so they never read as a numeric radius.
        if (normalized.isBlank() || normalized.equals("#worldedit") || normalized.equals("#we")) {
            return null;
        }

        String[] parts = normalized.split("x");
        if (parts.length > 3) {
            return null;
        }

        Integer x = parseRadiusPart(parts[0]);
        if (x == null) {
            return null;
        }

        Integer y = null;
        int z = x;
        if (parts.length > 1) {
            y = parseRadiusPart(parts[1]);
            if (y == null) {
                return null;
            }
        }
        if (parts.length > 2) {
            Integer parsedZ = parseRadiusPart(parts[2]);
            if (parsedZ == null) {
                return null;
            }
            z = parsedZ;
        }

        int max = Math.max(x, z);
        if (y != null) {
            max = Math.max(max, y);
        }
        return new RadiusSelection(max, x, y, z);
    }

    private static Integer parseRadiusPart(String value) {
        final String normalized = Objects.requireNonNullElse(value, "").trim();
        if (normalized.isBlank() || !normalized.matches("\\d+(?:\\.\\d+)?")) {
            return null;
        }

        double parsed = Double.parseDouble(normalized);
        if (parsed < 0.0) {
            return null;
        }

        // Decimals are truncated, so "2.9" becomes 2. A digit string too large for int reaches
        // Integer.MAX_VALUE through the cast instead of failing.
        return (int) parsed;
    }

    /**
     * History lookups read chat, command, session, username and sign records; container, item,
     * block and kill actions do not count.
     */
    private static boolean isHistoryLookup(Set<String> actions) {
        return actions.contains("chat") || actions.contains("command") || actions.contains("session") || actions.contains("session_login") || actions.contains("session_logout") || actions.contains("username") || actions.contains("sign");
    }

    private static boolean isUnscopedHistoryLookup(Set<String> actions, int radius, boolean worldScopeSpecified, WorldEditSelection worldEditSelection) {
        return isHistoryLookup(actions) && radius < 0 && !worldScopeSpecified && worldEditSelection == null;
    }

    private static boolean isMessageLookup(String action) {
        return "chat".equals(action) || "command".equals(action);
    }

    /**
     * Each non-empty comma part is stored in the form LookupTypeFilters.normalizeTypeToken
     * returns, so differently written names can collapse into one set entry.
     */
    private static void addList(Set<String> out, String value) {
        if (value == null || value.isBlank()) {
            return;
        }
        for (String part : value.split(",")) {
            String token = part.trim();
            if (!token.isBlank()) {
                out.add(LookupTypeFilters.normalizeTypeToken(token));
            }
        }
    }

    private static List<String> split(String value) {
        if (value == null || value.isBlank()) {
            return List.of();
        }
        return Arrays.stream(value.split(",")).map(String::trim).filter(token -> !token.isEmpty()).toList();
    }

    /**
     * value is already lower-cased by the caller, and every prefix passed in is lower case.
     */
    private static boolean starts(String value, String... prefixes) {
        for (String prefix : prefixes) {
            if (value.equals(prefix) || value.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Cuts at the first colon only, so "c:1,2" gives "1,2", and a value that itself contains
     * colons keeps them.
     */
    private static String value(String token) {
        int split = token.indexOf(':');
        return split < 0 ? "" : token.substring(split + 1);
    }

    private static int positiveInt(String raw, int fallback) {
        // All non-digits are removed, including a minus sign, so negative input becomes positive.
        // A number beyond int range throws and falls back.
        String digits = raw == null ? "" : raw.replaceAll("[^0-9]", "");
        if (digits.isEmpty()) {
            return fallback;
        }
        try {
            int parsed = Integer.parseInt(digits);
            return parsed > 0 ? parsed : fallback;
        }
        catch (NumberFormatException ignored) {
            return fallback;
        }
    }

    private static int defaultRows(Set<String> actions) {
        // Chat, command, username and inventory lookups show 7 rows per page; all others show 4.
        return actions.contains("chat") || actions.contains("command") || actions.contains("username") || isInventoryLookup(actions) ? 7 : 4;
    }

    private static boolean isInventoryLookup(Set<String> actions) {
        // Needs both container and item, which only the inventory aliases add together unless both
        // are named.
        return actions != null && !actions.isEmpty() && actions.contains("container") && actions.contains("item");
    }

    private static String normalizeWorld(String world) {
        return WorldNames.normalize(world);
    }

    /**
     * Two numbers read as x,z and keep the fallback's y, or 0 without a fallback; three numbers
     * read as x,y,z. If the third part does not parse, the input is treated as the two-number
     * form: "10,64,abc" gives x=10, z=64. All values are truncated toward zero, so -3.7 becomes
     * -3.
     */
    private static PlatformLocation parseCoordinates(PlatformLocation fallback, String world, String value) {
        if (value == null || value.isBlank() || !value.contains(",")) {
            return null;
        }

        String[] parts = value.split(",");
        if (parts.length < 2) {
            return null;
        }

        Double x = parseCoordinate(parts[0]);
        Double second = parseCoordinate(parts[1]);
        Double third = parts.length > 2 ? parseCoordinate(parts[2]) : null;
        if (x == null || second == null) {
            return null;
        }

        int y = fallback == null ? 0 : fallback.y();
        double z = second;
        if (third != null) {
            y = second.intValue();
            z = third;
        }

        // The world of an existing origin wins over the world name passed in.
        String coordinateWorld = fallback == null ? normalizeWorld(world) : fallback.worldName();
        y = clampCoordinateY(coordinateWorld, y);
        return new PlatformLocation(coordinateWorld, x.intValue(), y, (int) z);
    }

    /**
     * If the world's level can be found, y is clamped between the two limits the level reports,
     * the upper one reduced by one. Otherwise y is returned unchanged.
     */
    private static int clampCoordinateY(String world, int y) {
        class_3218 level = levelFor(world);
        if (level == null) {
            return y;
        }
        int minY = level.method_31607();
        int maxY = level.method_31600() - 1;
        return Math.max(minY, Math.min(maxY, y));
    }

    /**
     * Returns null when the plugin or its server is not available, or when the world name does not
     * parse as an identifier. Otherwise it builds a key from the identifier and asks the server
     * for that level.
     */
    private static class_3218 levelFor(String world) {
        CoreProtect plugin = CoreProtect.getInstance();
        MinecraftServer server = plugin == null ? null : plugin.server();
        if (server == null) {
            return null;
        }

        class_2960 id = class_2960.method_12829(WorldNames.normalize(world));
        if (id == null) {
            return null;
        }
        class_5321<class_1937> key = class_5321.method_29179(class_7924.field_41223, id);
        return server.method_3847(key);
    }

    private static Double parseCoordinate(String value) {
        // Keeps only digits, dots and minus signs, so "x=12" reads as 12, while "1-2" fails to
        // parse and gives null.
        String normalized = value == null ? "" : value.replaceAll("[^0-9.\\-]", "");
        if (normalized.isBlank() || normalized.equals(".") || normalized.equals("-")) {
            return null;
        }
        try {
            return Double.parseDouble(normalized);
        }
        catch (NumberFormatException ignored) {
            return null;
        }
    }

    /**
     * Radius values from parseRadiusSelection; max is the largest of x, z and, when present, y.
     */
    private record RadiusSelection(int max, int x, Integer y, int z) {
    }

    /**
     * Outcome of parse; the factory methods fill exactly one of request and error, so a null error
     * means success.
     */
    public record ParseResult(LookupRequest request, String error) {

        static ParseResult success(LookupRequest request) {
            return new ParseResult(request, null);
        }

        static ParseResult error(String error) {
            return new ParseResult(null, error);
        }
    }
}
