package net.coreprotect.command.parser;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Pattern;

import net.coreprotect.database.UserIdentityResolver;
import net.coreprotect.util.FabricBlockGroups;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

/** Parses the user tokens of lookup commands: u: values, bare names and the users among e: values. */
public final class UserParser {

    /** Player names as the game allows them: up to 16 letters, digits or underscores. */
    private static final Pattern PLAYER_NAME = Pattern.compile("[A-Za-z0-9_]{1,16}");
    /** Non-player sources such as "#fire", "#hopper" or "#dispense-liquid". */
    private static final Pattern PSEUDO_USER = Pattern.compile("#[A-Za-z0-9_\\-]+");

    private UserParser() {
    }

    /**
     * Adds each valid comma-separated user as typed; case is folded later by normalizeUsers, after
     * the raw "#container" and "#global" checks.
     */
    public static void addUsers(Set<String> users, String value) {
        for (String token : split(value)) {
            if (isValidUserToken(token)) {
                users.add(token);
            }
        }
    }

    /**
     * Splits e: values: block, item and entity ids and "#group" names go to the type excludes,
     * player names and "#source" users to the user excludes. A token that is neither goes to the
     * types, so the type check reports it instead of it being ignored.
     */
    public static void addExcludedUsers(Set<String> excludeTypes, Set<String> excludeUsers, String value) {
        for (String token : split(value)) {
            // A known type wins over a valid name, so "stone" is excluded as a block. "#fire"
            // stays a user unless it is a known group.
            if (isKnownType(token) || !isValidUserToken(token)) {
                excludeTypes.add(FabricBlockGroups.normalizeType(token));
            }
            else {
                // Excluded users are lower-cased here, unlike addUsers, because no raw "#" checks
                // follow.
                excludeUsers.add(token.toLowerCase(Locale.ROOT));
            }
        }
    }

    public static boolean isValidUserToken(String token) {
        // Null becomes an empty string, which no pattern matches, so null is never valid.
        // Surrounding spaces are ignored.
        String value = token == null ? "" : token.trim();
        return PLAYER_NAME.matcher(value).matches()
                || PSEUDO_USER.matcher(value).matches()
                || UserIdentityResolver.looksLikeUuid(value);
    }

    /**
     * Trimmed, lower-cased and without blanks; user matching in the database ignores case.
     */
    public static Collection<String> normalizeUsers(Set<String> users) {
        Set<String> normalized = new LinkedHashSet<>();
        for (String user : users) {
            // Null and blank entries are dropped, and case variants fold into one entry.
            String value = user == null ? "" : user.trim().toLowerCase(Locale.ROOT);
            if (!value.isEmpty()) {
                normalized.add(value);
            }
        }
        return normalized;
    }

    /**
     * A bare name is checked under "minecraft:", so "stone" is a type rather than a player.
     */
    private static boolean isKnownType(String token) {
        String normalized = FabricBlockGroups.normalizeType(token);
        if (normalized.startsWith("#")) {
            return FabricBlockGroups.isKnownGroup(normalized);
        }
        // A token that gives a null id counts as unknown, so it falls to the user check.
        class_2960 id = class_2960.method_12829(normalized.contains(":") ? normalized : "minecraft:" + normalized);
        return id != null && (class_7923.field_41175.method_10250(id) || class_7923.field_41178.method_10250(id)
                || class_7923.field_41177.method_10250(id));
    }

    private static Set<String> split(String value) {
        Set<String> tokens = new LinkedHashSet<>();
        if (value != null) {
            // Blank parts and repeats are dropped: "a,,b, a" gives {a, b}.
            for (String part : value.split(",")) {
                if (!part.isBlank()) {
                    tokens.add(part.trim());
                }
            }
        }
        return tokens;
    }
}
