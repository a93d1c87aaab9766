/*
 * Shared helpers for the event handlers. They look up the runtime and per-world config, returning
 * null when unavailable, derive an actor name from a player, and check the blacklist. They also
 * serialise a block state and optional block entity into one "type= data= be_nbt=" string, and
 * resolve a world's database id for the block placement cache. Callers are expected to handle a
 * null runtime or config by skipping their logging.
 */
package net.coreprotect.event;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Base64;

import net.coreprotect.CoreProtect;
import net.coreprotect.config.Blacklist;
import net.coreprotect.config.CoreProtectConfig;
import net.coreprotect.database.BlockPlacementCache;
import net.coreprotect.database.DatabaseMapper;
import net.coreprotect.platform.FabricBlockStates;
import net.coreprotect.platform.FabricWorlds;
import net.coreprotect.services.CoreProtectRuntime;
import net.coreprotect.util.ErrorReporter;
import net.coreprotect.util.GameProfiles;
import net.minecraft.class_1263;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2507;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_7923;

final class FabricEventSupport {
    private FabricEventSupport() {
    }

    /**
     * Null when the plugin instance is not set, which every caller treats as "do not log".
     */
    static CoreProtectRuntime runtime() {
        CoreProtect plugin = CoreProtect.getInstance();
        return plugin == null ? null : plugin.runtime();
    }

    /**
     * A null level asks the runtime for the config under a null world name.
     */
    static CoreProtectConfig config(CoreProtectRuntime runtime, class_1937 level) {
        return runtime == null ? null : runtime.config(level == null ? null : worldName(level));
    }

    static CoreProtectConfig config(CoreProtectRuntime runtime, String worldName) {
        return runtime == null ? null : runtime.config(worldName);
    }

    /**
     * Tries the profile name, then the display name, then method_5845(); any of the first two that
     * is null or blank falls through. For example, a blank profile name with display name
     * "Builder" yields "Builder". An exception from the last step is reported and gives "unknown".
     */
    static String actor(class_1657 player) {
        if (player == null) {
            return "unknown";
        }
        String name = GameProfiles.name(player.method_7334());
        if (name != null && !name.isBlank()) {
            return name;
        }
        String display = player.method_5477() == null ? null : player.method_5477().getString();
        if (display != null && !display.isBlank()) {
            return display;
        }
        try {
            return player.method_5845();
        } catch (Exception e) {
            ErrorReporter.report(e, false);
            return "unknown";
        }
    }

    /**
     * Prefers method_5845() and falls back to actor when it throws, so the result is never null
     * for a non-null player unless those calls return null.
     */
    static String identity(class_1657 player) {
        if (player == null) {
            return "unknown";
        }
        try {
            return player.method_5845();
        } catch (Exception e) {
            ErrorReporter.report(e, false);
            return actor(player);
        }
    }

    /**
     * A missing runtime or blacklist means nothing is blacklisted.
     */
    static boolean isBlacklisted(CoreProtectRuntime runtime, String actor) {
        Blacklist blacklist = runtime == null ? null : runtime.blacklist();
        return blacklist != null && blacklist.isBlacklisted(actor);
    }

    static boolean isBlacklisted(CoreProtectRuntime runtime, String actor, String object) {
        Blacklist blacklist = runtime == null ? null : runtime.blacklist();
        return blacklist != null && blacklist.isBlacklisted(actor, object);
    }

    static String worldName(class_1937 level) {
        return FabricWorlds.name(level);
    }

    static class_2338 playerBlockPos(class_3222 player) {
        return player == null ? null : player.method_24515();
    }

    static String blockData(class_2680 state) {
        return blockData(state, null);
    }

    /**
     * Builds "type=<id>", then appends " data=<properties>" and " be_nbt=<encoded>" only when each
     * is non-blank. A block with no properties and no block entity gives just "type=<id>".
     */
    static String blockData(class_2680 state, class_2586 blockEntity) {
        StringBuilder builder = new StringBuilder("type=");
        builder.append(blockType(state));
        String properties = FabricBlockStates.properties(state);
        if (!properties.isBlank()) {
            builder.append(" data=").append(properties);
        }
        String blockEntityData = blockEntityData(blockEntity);
        if (!blockEntityData.isBlank()) {
            builder.append(" be_nbt=").append(blockEntityData);
        }
        return builder.toString();
    }

    private static String blockEntityData(class_2586 blockEntity) {
        // Container block entities (class_1263) and those failing method_11002() contribute no
        // NBT; containers are logged separately through the container events.
        if (blockEntity == null || !blockEntity.method_11002() || blockEntity instanceof class_1263) {
            return "";
        }
        try {
            class_2487 tag = blockEntity.method_38242(blockEntity.method_10997().method_30349());
            if (tag == null || tag.method_33133()) {
                return "";
            }
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            // The tag is written with class_2507.method_10634 and Base64-encoded URL-safe without
            // padding, so the value holds no spaces that would break the space-separated format.
            class_2507.method_10634(tag, output);
            return Base64.getUrlEncoder().withoutPadding().encodeToString(output.toByteArray());
        } catch (IOException | RuntimeException ignored) {
            return "";
        }
    }

    /**
     * Returns the block's registry id string, or "unknown" when the state or id is missing.
     */
    static String blockType(class_2680 state) {
        if (state == null) {
            return "unknown";
        }
        class_2960 id = class_7923.field_41175.method_10221(state.method_26204());
        return id == null ? "unknown" : id.toString();
    }

    static void recordBlockPlacementCache(CoreProtectRuntime runtime, String world, int x, int y, int z, String actor,
            class_2680 state) {
        // A world id of 0 means it could not be resolved, so the cache is left untouched.
        int worldId = worldId(runtime, world);
        if (worldId > 0) {
            BlockPlacementCache.recordPlace(worldId, x, y, z, actor, blockType(state));
        }
    }

    static void recordBlockBreakCache(CoreProtectRuntime runtime, String world, int x, int y, int z, String actor,
            class_2680 state) {
        int worldId = worldId(runtime, world);
        if (worldId > 0) {
            BlockPlacementCache.recordBreak(worldId, x, y, z, actor, blockType(state));
        }
    }

    /**
     * Each call runs a database lookup through a Jdbi handle, using the configured table prefix or
     * "" when there is no config.
     */
    static int worldId(CoreProtectRuntime runtime, String world) {
        if (runtime == null || runtime.database() == null || world == null || world.isBlank()) {
            return 0;
        }
        String prefix = runtime.config() == null ? "" : runtime.config().tablePrefixEffective();
        return runtime.database().jdbi().withHandle(handle -> DatabaseMapper.worldId(handle, prefix, world));
    }
}
