/*
 * Interprets the radius argument of a lookup. normalize lowercases it and strips backslashes and
 * single quotes, then fixed tokens mark a global or WorldEdit scope and any other "#name" token
 * names a world. parseWorldName and scopedWorldName return the bare or scoped world name, or ""
 * when there is none. parseForceGlobal returns true for a global token or for a "#name" token that
 * the matcher maps to an id above zero.
 */
package net.coreprotect.command.parser;

import java.util.Locale;
import java.util.function.Function;

import net.coreprotect.util.WorldUtils;

/** Parses CoreProtect radius tokens into world scope and radius decisions. */
public final class WorldParser {

    private WorldParser() {
    }

    public static boolean isGlobalRadius(String value) {
        String normalized = normalize(value);
        // The checks run on normalized text, so "#GLOBAL" and "'-1'" count as global too.
        return normalized.equals("#global")
                || normalized.equals("global")
                || normalized.equals("off")
                || normalized.equals("-1")
                || normalized.equals("none")
                || normalized.equals("false");
    }

    public static boolean isWorldEditRadius(String value) {
        String normalized = normalize(value);
        return normalized.equals("#worldedit") || normalized.equals("#we");
    }

    public static boolean parseWorldEdit(String radiusValue) {
        return isWorldEditRadius(radiusValue);
    }

    public static String parseWorldName(String radiusValue, boolean processWorldEdit) {
        String normalized = normalize(radiusValue);
        // A WorldEdit token yields no name only when processWorldEdit is set; otherwise "#we"
        // falls through to the "#" rule and returns "we".
        if (processWorldEdit && isWorldEditRadius(normalized)) {
            return "";
        }

        if (isGlobalRadius(normalized)) {
            return "";
        }

        // Global tokens are handled first, so "#global" never becomes a world named global; a
        // value without a leading "#" gives "".
        if (normalized.startsWith("#")) {
            return normalized.substring(1);
        }

        return "";
    }

    public static boolean parseForceGlobal(String radiusValue) {
        return parseForceGlobal(radiusValue, WorldUtils::matchWorld);
    }

    public static boolean parseForceGlobal(String radiusValue, Function<String, Integer> worldMatcher) {
        String normalized = normalize(radiusValue);
        if (isGlobalRadius(normalized)) {
            return true;
        }

        if (normalized.startsWith("#") && worldMatcher != null) {
            // The matcher receives the token with its "#" still attached; with a null matcher,
            // only global tokens return true.
            int worldId = worldMatcher.apply(normalized);
            return worldId > 0;
        }

        return false;
    }

    public static String scopedWorldName(String radiusValue, boolean processWorldEdit) {
        String worldName = parseWorldName(radiusValue, processWorldEdit);
        // A blank name skips WorldUtils.scopedWorldName, keeping "" as the meaning of no world.
        return worldName.isBlank() ? "" : WorldUtils.scopedWorldName(worldName);
    }

    private static String normalize(String value) {
        // Null becomes "", so each public method treats null as matching nothing.
        return value == null ? "" : value.trim().toLowerCase(Locale.ROOT).replace("\\", "").replace("'", "");
    }

}
