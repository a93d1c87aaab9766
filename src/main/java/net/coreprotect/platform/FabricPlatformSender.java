/*
 * Wraps a class_2168 source as a PlatformSender so shared command code can read names,
 * permissions, position and player status, and send text back. Permission strings are normalised
 * and mapped onto identifiers in the "coreprotect" namespace, then checked through FabricAdapters.
 * Legacy messages go through LegacyText, and component messages go through ComponentChat, with
 * hover support taken from the runtime config. Player-only operations return false when the source
 * has no player behind it, so callers must check the result.
 */
package net.coreprotect.platform;

import java.util.Locale;
import java.util.Objects;
import java.util.Set;

import net.coreprotect.CoreProtect;
import net.coreprotect.config.CoreProtectConfig;
import net.coreprotect.fabric.adapter.FabricAdapters;
import net.coreprotect.services.CoreProtectRuntime;
import net.minecraft.class_1937;
import net.minecraft.class_2168;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2593;
import net.minecraft.class_2626;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5321;
import net.minecraft.class_7924;

public final class FabricPlatformSender implements PlatformSender {

    /**
     * Stripped from incoming permissions, because the identifier namespace already supplies it.
     */
    private static final String PERMISSION_PREFIX = "coreprotect.";

    private final class_2168 source;

    public FabricPlatformSender(class_2168 source) {
        this.source = Objects.requireNonNull(source, "source");
    }

    @Override
    public String name() {
        String name = source.method_9214();
        // Null or blank names fall back to "Console", so callers always get a non-blank string.
        if (name == null || name.isBlank()) {
            return "Console";
        }
        return name;
    }

    @Override
    public boolean hasPermission(String permission) {
        return hasPermission(permission, false);
    }

    @Override
    public boolean hasPermission(String permission, boolean defaultValue) {
        // Example: " CoreProtect.Lookup.Near " normalises to "coreprotect.lookup.near", loses the
        // prefix, and becomes the path "lookup/near" under namespace "coreprotect".
        String normalized = normalizePermission(permission);
        // A null or blank permission is granted outright.
        if (normalized.isEmpty()) {
            return true;
        }
        // The wildcard maps to the path "all" and ignores the caller's default, always using false
        // instead.
        if ("coreprotect.*".equals(normalized)) {
            return checkPermission("all", false);
        }
        // Permissions without the prefix still land in the "coreprotect" namespace, so "foo.bar"
        // becomes the path "foo/bar".
        if (!normalized.startsWith(PERMISSION_PREFIX)) {
            return checkPermission(normalized.replace('.', '/'), defaultValue);
        }

        return checkPermission(normalized.substring(PERMISSION_PREFIX.length()).replace('.', '/'), defaultValue);
    }

    @Override
    public void sendMessage(String message) {
        // Null messages are sent as empty text, and LegacyText turns & and § codes and URLs into
        // styled components.
        source.method_45068(LegacyText.component(Objects.requireNonNullElse(message, "")));
    }

    @Override
    public void sendComponent(String message) {
        source.method_45068(ComponentChat.component(Objects.requireNonNullElse(message, ""), hoverEventsEnabled()));
    }

    @Override
    public String identity() {
        class_3222 player = source.method_44023();
        // Players are identified by method_5845 rather than by name; other sources fall back to
        // name().
        return player != null ? player.method_5845() : name();
    }

    public class_3222 player() {
        return source.method_44023();
    }

    @Override
    public String worldName() {
        return FabricWorlds.name(source.method_9225());
    }

    @Override
    public PlatformLocation location() {
        class_243 pos = source.method_9222();
        if (pos == null) {
            return null;
        } else if (!source.method_43737() && !isCommandBlock()) {
            return null;
        }
        // Coordinates are floored rather than cast, so x = -0.5 gives block -1 instead of 0.
        return new PlatformLocation(worldName(),
                (int) Math.floor(pos.field_1352),
                (int) Math.floor(pos.field_1351),
                (int) Math.floor(pos.field_1350));
    }

    @Override
    public boolean isCommandBlock() {
        if (source.method_43737()) {
            return false;
        }

        class_3218 level = source.method_9225();
        if (level == null) {
            return false;
        }

        // The source position is rounded to a block position, and the sender counts as a command
        // block only if the level's method_8321 result there is a class_2593.
        class_2338 pos = class_2338.method_49638(source.method_9222());
        return level.method_8321(pos) instanceof class_2593;
    }

    @Override
    public boolean isPlayer() {
        return source.method_43737();
    }

    @Override
    public boolean teleport(String worldName, double x, double y, double z) {
        class_3222 player = source.method_44023();
        if (player == null) {
            return false;
        }

        // A null or blank world name means the sender's current world; a name that method_12829
        // returns null for fails the teleport.
        class_2960 id = class_2960.method_12829(worldName == null || worldName.isBlank() ? worldName() : worldName);
        if (id == null) {
            return false;
        }

        class_5321<class_1937> key = class_5321.method_29179(class_7924.field_41223, id);
        // An unknown world key returns false without moving the player.
        class_3218 level = source.method_9211().method_3847(key);
        if (level == null) {
            return false;
        }

        // The player's own method_36454 and method_36455 values are passed back in, with an empty
        // Set.
        player.method_48105(level, x, y, z, Set.of(), player.method_36454(), player.method_36455(), true);
        return true;
    }

    public boolean sendBlockPreview(class_3218 level, class_2338 pos, class_2680 state) {
        class_3222 player = source.method_44023();
        // Refuses when an argument is null, there is no player, or the player is in a different
        // level than the preview position.
        if (player == null || level == null || pos == null || state == null || player.method_51469() != level) {
            return false;
        }
        // Only a class_2626 for this position and state goes to the player's field_13987; the
        // level itself is not changed here.
        player.field_13987.method_14364(new class_2626(pos, state));
        return true;
    }

    public boolean refreshBlock(class_3218 level, class_2338 pos) {
        // Re-sends the level's method_8320 state at pos, replacing an earlier preview; the same
        // player and level checks apply.
        return level != null && pos != null && sendBlockPreview(level, pos, level.method_8320(pos));
    }

    private boolean checkPermission(String path, boolean defaultValue) {
        // A null identifier falls back to the caller's default without asking the adapter.
        class_2960 identifier = class_2960.method_43902("coreprotect", path);
        if (identifier == null) {
            return defaultValue;
        }
        return FabricAdapters.get().hasPermission(source, identifier, defaultValue);
    }

    private static String normalizePermission(String permission) {
        // Null becomes empty, then trimming and Locale.ROOT lowercasing make checks
        // case-insensitive whatever the server locale.
        return Objects.requireNonNullElse(permission, "").trim().toLowerCase(Locale.ROOT);
    }

    private static boolean hoverEventsEnabled() {
        CoreProtect plugin = CoreProtect.getInstance();
        CoreProtectRuntime runtime = plugin == null ? null : plugin.runtime();
        CoreProtectConfig config = runtime == null ? null : runtime.config();
        // Hover events stay on unless a loaded config turns them off; a missing plugin, runtime or
        // config counts as enabled.
        return config == null || config.hoverEvents();
    }
}
