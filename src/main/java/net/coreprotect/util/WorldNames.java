/*
 * Turns user-supplied world names into namespaced identifiers and back into short display text.
 * normalize trims input, maps blank to the overworld, passes through anything already namespaced
 * and resolves common vanilla aliases case-insensitively; display and commandArgument build on it.
 */
package net.coreprotect.util;

import java.util.Locale;

/**
 * Normalizes public CoreProtect world selector values to fully qualified Minecraft identifiers.
 */
public final class WorldNames {
    public static final String DEFAULT_WORLD = "minecraft:overworld";

    private WorldNames() {
    }

    public static String normalize(String value) {
        String world = value == null ? "" : value.trim();
        if (world.isEmpty()) {
            return DEFAULT_WORLD;
        }

        // Any value containing a colon is treated as already namespaced and is not alias-mapped or
        // lowercased.
        if (world.indexOf(':') >= 0) {
            return world;
        }

        return switch (world.toLowerCase(Locale.ROOT)) {
            case "overworld", "world" -> DEFAULT_WORLD;
            case "nether", "the_nether" -> "minecraft:the_nether";
            case "end", "the_end" -> "minecraft:the_end";
            // Unknown names are returned trimmed but with their original case.
            default -> world;
        };
    }

    /**
     * Returns the normalized world name with the vanilla "minecraft:" namespace stripped.
     */
    public static String display(String value) {
        String world = normalize(value);
        // For example "nether" becomes "minecraft:the_nether" and then "the_nether"; other
        // namespaces are left intact.
        return world.startsWith("minecraft:") ? world.substring("minecraft:".length()) : world;
    }

    public static String commandArgument(String value) {
        return display(value);
    }
}
