/*
 * Holds a blacklist read from blacklist.txt in the plugin data directory and answers lookups
 * against it. load normalizes each line by removing every space, lowercasing and cutting from the
 * first ";". It then stores the line as a plain entry, or for "user@object" records the user under
 * that object. Lookups normalize their arguments the same way, so matching ignores case and
 * spaces. A missing or unreadable file, or one with no usable lines, yields the shared EMPTY
 * instance, and the constructor copies its inputs into unmodifiable collections so an instance
 * does not change after creation.
 */
package net.coreprotect.config;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.logging.Logger;

/** Immutable plugin-local blacklist. */
public final class Blacklist {

    private static final String FILE_NAME = "blacklist.txt";
    private static final String COMMENT_SEPARATOR = ";";
    private static final String FILTER_SEPARATOR = "@";
    /**
     * Returned for absent, unreadable and effectively empty files alike, so callers cannot tell
     * these cases apart.
     */
    private static final Blacklist EMPTY = new Blacklist(Set.of(), Map.of());

    /**
     * Normalized plain entries; user, object and command-token lookups all test this one set.
     */
    private final Set<String> entries;
    /**
     * Object name mapped to the users blocked only for that object.
     */
    private final Map<String, Set<String>> filteredByObject;

    private Blacklist(Set<String> entries, Map<String, Set<String>> filteredByObject) {
        this.entries = Set.copyOf(entries);
        Map<String, Set<String>> filters = new HashMap<>();
        for (Map.Entry<String, Set<String>> entry : filteredByObject.entrySet()) {
            filters.put(entry.getKey(), Set.copyOf(entry.getValue()));
        }
        this.filteredByObject = Collections.unmodifiableMap(filters);
    }

    /** Loads {@code blacklist.txt} from the plugin data directory. */
    public static Blacklist load(Path dataDirectory, Logger logger) {
        Objects.requireNonNull(dataDirectory, "dataDirectory");
        Path file = dataDirectory.resolve(FILE_NAME);
        if (!Files.exists(file)) {
            return EMPTY;
        }

        Set<String> values = new HashSet<>();
        Map<String, Set<String>> filters = new HashMap<>();
        try (BufferedReader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            String line = reader.readLine();
            while (line != null) {
                String normalized = normalizeLine(line);
                if (!normalized.isEmpty()) {
                    // Only the first "@" splits: "alice@stone" stores alice under stone, and
                    // "a@b@c" keeps "b@c" as the object; a line with an empty side, such as
                    // "@stone", is ignored.
                    String[] split = normalized.split(FILTER_SEPARATOR, 2);
                    if (split.length == 1) {
                        values.add(split[0]);
                    }
                    else if (!split[0].isEmpty() && !split[1].isEmpty()) {
                        // Keyed by the object ("user@object"), the way isFilterBlacklisted looks it up.
                        filters.computeIfAbsent(split[1], ignored -> new HashSet<>()).add(split[0]);
                    }
                }
                line = reader.readLine();
            }
        }
        catch (IOException e) {
            // A read error part-way discards every line already parsed and falls back to EMPTY;
            // the logger may be null.
            if (logger != null) {
                logger.warning("Failed to load blacklist.txt: " + e.getMessage());
            }
            return EMPTY;
        }

        // A file holding only comments or blank lines ends here and returns the shared EMPTY.
        if (values.isEmpty() && filters.isEmpty()) {
            return EMPTY;
        }
        return new Blacklist(values, filters);
    }

    /** Empty blacklist instance. */
    public static Blacklist empty() {
        return EMPTY;
    }

    /** Returns true when the user appears in the blacklist. */
    public boolean isBlacklisted(String user) {
        return entries.contains(normalizeKey(user));
    }

    /** Returns true when the user is blocked for user or object match. */
    public boolean isBlacklisted(String user, String object) {
        String normalizedUser = normalizeKey(user);
        String normalizedObject = normalizeKey(object);

        // Any of three matches blocks: the user alone, the object alone, or the user filtered
        // under that object; an empty object skips both object checks, so a null or all-space
        // object reduces to the plain user check.
        if (entries.contains(normalizedUser)) {
            return true;
        }
        if (!normalizedObject.isEmpty() && entries.contains(normalizedObject)) {
            return true;
        }

        return isFilterBlacklisted(normalizedUser, normalizedObject);
    }

    /** Alias for {@link #isBlacklisted(String)}. */
    public boolean isUserBlacklisted(String user) {
        return isBlacklisted(user);
    }

    /** Returns true when the first token in a command is blacklisted. */
    public boolean isCommandBlacklisted(String message) {
        // Only the text before the first space counts, compared with any leading "/" kept, so
        // "/give bob" checks "/give".
        String token = extractCommandToken(message);
        if (token.isEmpty()) {
            return false;
        }
        return isBlacklisted(token);
    }

    private boolean isFilterBlacklisted(String user, String object) {
        if (object.isEmpty()) {
            return false;
        }
        Set<String> users = filteredByObject.get(object);
        return users != null && users.contains(user);
    }

    private static String normalizeLine(String value) {
        if (value == null) {
            return "";
        }
        // Spaces are removed everywhere, not just trimmed, so "my user" matches the entry
        // "myuser"; tabs are kept.
        String trimmed = value.replace(" ", "").toLowerCase(Locale.ROOT);
        int comment = trimmed.indexOf(COMMENT_SEPARATOR);
        if (comment >= 0) {
            trimmed = trimmed.substring(0, comment);
        }
        return trimmed;
    }

    private static String normalizeKey(String value) {
        if (value == null) {
            return "";
        }
        return value.replace(" ", "").toLowerCase(Locale.ROOT);
    }

    private static String extractCommandToken(String message) {
        if (message == null) {
            return "";
        }
        int space = message.indexOf(' ');
        if (space == -1) {
            // With no space the whole message is the token; an empty message gives "" and is never
            // blacklisted.
            return message;
        }
        if (space == 0) {
            // A message starting with a space has no token and is never blacklisted.
            return "";
        }
        return message.substring(0, space);
    }

}
