/*
 * Static helpers that prepare raw command tokens for parameter parsing. mergeSeparatedValues
 * rejoins a parameter key that was typed apart from its value. hasCountFlag runs that merge first
 * and then looks for a count or sum switch among the merged tokens.
 */
package net.coreprotect.command;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class CommandArguments {

    /**
     * Keys that take a value, in lowercase with a trailing colon, and compared after backslashes
     * and apostrophes are removed. A token is only held for merging when it is exactly one of
     * these keys.
     */
    private static final List<String> VALUE_KEYS = List.of(
            "a:", "action:",
            "b:", "block:", "blocks:",
            "c:", "coord:", "coords:", "cord:", "cords:", "coordinate:", "coordinates:", "cordinate:", "cordinates:",
            "e:", "exclude:",
            "f:", "filter:",
            "i:", "include:",
            "item:", "items:",
            "limit:",
            "location:",
            "p:", "page:",
            "position:",
            "r:", "radius:",
            "row:", "rows:",
            "t:", "time:",
            "type:",
            "u:", "user:", "users:");

    private CommandArguments() {
    }

    /**
     * Joins a bare key such as "u:" with the following token, so "u: name" becomes "u:name".
     */
    public static List<String> mergeSeparatedValues(List<String> args) {
        // A null or empty input gives an immutable empty list. Other inputs give a new ArrayList.
        if (args == null || args.isEmpty()) {
            return List.of();
        }

        List<String> merged = new ArrayList<>(args.size());
        String pendingKey = null;
        for (String raw : args) {
            // Null entries are treated like blank ones. Blank tokens are never copied into the
            // result.
            String token = raw == null ? "" : raw.trim();
            if (token.isEmpty()) {
                // A blank token after a held key ends the merge: the key is emitted bare. For
                // example ["u:", "", "x"] becomes ["u:", "x"].
                if (pendingKey != null) {
                    merged.add(pendingKey);
                    pendingKey = null;
                }
                continue;
            }
            if (pendingKey != null) {
                // The held key is joined with the next non-blank token, whatever that token is.
                // For example ["u:", "alice", "r:", "10"] becomes ["u:alice", "r:10"].
                merged.add(pendingKey + token);
                pendingKey = null;
                continue;
            }

            // Matching ignores case, backslashes and apostrophes, so "U:" or "'u:'" is recognised.
            // The token kept for the merge is still the original trimmed text.
            String normalized = token.toLowerCase(Locale.ROOT).replace("\\", "").replace("'", "");
            if (VALUE_KEYS.contains(normalized)) {
                pendingKey = token;
            } else {
                merged.add(token);
            }
        }

        // A key at the very end has no value to join, so it is kept as it is.
        if (pendingKey != null) {
            merged.add(pendingKey);
        }
        return merged;
    }

    public static boolean hasCountFlag(List<String> args) {
        for (String raw : mergeSeparatedValues(args)) {
            // Each merged token gets the same normalisation as the key matching, so "#COUNT",
            // "sum" and "'#sum'" all count as the flag.
            String argument = raw == null ? "" : raw.trim().toLowerCase(Locale.ROOT).replace("\\", "").replace("'", "");
            if ("#count".equals(argument) || "#sum".equals(argument) || "count".equals(argument) || "sum".equals(argument)) {
                return true;
            }
        }
        return false;
    }
}
