package net.coreprotect.util;

import java.util.Locale;
import java.util.function.BiFunction;

import net.coreprotect.CoreProtect;
import net.coreprotect.database.CoreProtectDatabase;
import net.coreprotect.platform.FabricWorlds;
import net.coreprotect.services.CoreProtectRuntime;
import net.minecraft.class_3218;
import net.minecraft.server.MinecraftServer;

import org.jdbi.v3.core.Handle;

/**
 * Turns world names typed by users into the names the levels and the world table use, and world
 * ids back into names.
 */
public final class WorldUtils {

    private WorldUtils() {
    }

    /**
     * The name of the loaded level the input names, such as "minecraft:the_nether" for "Nether",
     * or "" when no level matches or there is no server.
     */
    public static String matchWorldName(MinecraftServer server, String name) {
        if (server == null || name == null || name.isBlank()) {
            return "";
        }
        String wanted = WorldNames.normalize(name);
        String wantedDisplay = WorldNames.display(name);
        for (class_3218 level : server.method_3738()) {
            String levelName = FabricWorlds.name(level);
            // Matches the exact level name or its display form, both ignoring case.
            if (levelName != null && (levelName.equalsIgnoreCase(wanted) || WorldNames.display(levelName).equalsIgnoreCase(wantedDisplay))) {
                return levelName;
            }
        }
        return "";
    }

    /**
     * The loaded level's name when one matches; otherwise the normalized input, so worlds that are
     * no longer loaded can still be looked up by their stored name.
     */
    public static String scopedWorldName(String name) {
        String matched = matchWorldName(server(), name);
        // An empty match falls back to the normalized input, not to "".
        return matched.isBlank() ? WorldNames.normalize(name) : matched;
    }

    /**
     * The stored name for a world id, or "" when the id or the database is unknown.
     */
    public static String worldName(int worldId) {
        // Ids of 0 or below are never queried. 0 is also what matchWorld returns for no world.
        if (worldId <= 0) {
            return "";
        }
        return withDatabase("", (handle, prefix) -> handle.createQuery("SELECT world FROM " + prefix + "world WHERE id = :id")
                .bind("id", worldId)
                .mapTo(String.class)
                .findOne()
                .orElse(""));
    }

    /**
     * The world id of a "#world" token, or 0 when it names no world in the database. Nothing is
     * inserted, since a lookup must not create worlds.
     */
    public static int matchWorld(String token) {
        String name = token == null ? "" : token.trim();
        // The leading "#" is optional.
        if (name.startsWith("#")) {
            name = name.substring(1);
        }
        if (name.isBlank()) {
            return 0;
        }
        // Lowercased to match LOWER(world), so the case of stored names does not matter.
        String world = scopedWorldName(name).toLowerCase(Locale.ROOT);
        // When several stored names differ only by case, the lowest id wins, so repeated lookups
        // return the same world.
        return withDatabase(0, (handle, prefix) -> handle.createQuery("SELECT id FROM " + prefix + "world WHERE LOWER(world) = :world ORDER BY id ASC LIMIT 1")
                .bind("world", world)
                .mapTo(Integer.class)
                .findOne()
                .orElse(0));
    }

    private static MinecraftServer server() {
        CoreProtect plugin = CoreProtect.getInstance();
        return plugin == null ? null : plugin.server();
    }

    private static <T> T withDatabase(T fallback, BiFunction<Handle, String, T> query) {
        CoreProtect plugin = CoreProtect.getInstance();
        CoreProtectRuntime runtime = plugin == null ? null : plugin.runtime();
        CoreProtectDatabase database = runtime == null ? null : runtime.database();
        if (database == null) {
            return fallback;
        }
        // A missing config gives an empty table prefix.
        String prefix = runtime.config() == null ? "" : runtime.config().tablePrefixEffective();
        // A handle is opened for this one query and closed when it returns.
        return database.jdbi().withHandle(handle -> query.apply(handle, prefix));
    }
}
