/*
 * Maps player names and UUID strings to rows of the prefixed user table and back, using
 * username_log as an extra source of UUIDs for a name. Most lookups lowercase their input and
 * compare it with LOWER(...) in SQL, so matching ignores case. Null or blank input, and in most
 * methods #global, yields an empty set, an empty string or false without a query. All methods are
 * static, keep no state, and run their queries on the caller's Handle.
 */
package net.coreprotect.database;

import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Pattern;

import org.jdbi.v3.core.Handle;
import org.jdbi.v3.core.statement.Query;

public final class UserIdentityResolver {

    /**
     * Matches the hyphenated 8-4-4-4-12 hex layout in either case; looksLikeUuid trims first, so a
     * padded UUID is still recognised.
     */
    private static final Pattern UUID_PATTERN = Pattern
            .compile("^[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}$", Pattern.CASE_INSENSITIVE);

    private UserIdentityResolver() {
    }

    public static boolean looksLikeUuid(final String value) {
        return value != null && UUID_PATTERN.matcher(value.trim()).matches();
    }

    /**
     * Gathers every non-empty UUID stored for the name, first from the user table and then from
     * username_log, dropping duplicates. The name is lowercased but not trimmed. An input that
     * itself looks like a UUID is added as given, even if no stored row has it.
     */
    public static Set<String> resolveUsernameLookupUuids(final Handle handle, final String prefix, final String user) {
        if (user == null || user.isBlank() || "#global".equalsIgnoreCase(user)) {
            return Set.of();
        }

        Set<String> uuids = new LinkedHashSet<>();
        String lowerUser = user.toLowerCase(Locale.ROOT);
        uuids.addAll(handle.createQuery("SELECT uuid FROM " + prefix + "user WHERE LOWER(user) = :user AND uuid IS NOT NULL AND uuid <> ''")
                .bind("user", lowerUser)
                .mapTo(String.class)
                .list());
        uuids.addAll(handle.createQuery("SELECT DISTINCT uuid FROM " + prefix + "username_log WHERE LOWER(user) = :user AND uuid IS NOT NULL AND uuid <> ''")
                .bind("user", lowerUser)
                .mapTo(String.class)
                .list());
        if (looksLikeUuid(user)) {
            uuids.add(user);
        }
        return uuids;
    }

    /**
     * Returns the name on the lowest-id user row whose uuid equals the input exactly, with no
     * lowercasing. Returns an empty string when nothing matches or the input is blank.
     */
    public static String currentUserName(final Handle handle, final String prefix, final String uuid) {
        if (uuid == null || uuid.isBlank()) {
            return "";
        }

        return handle.createQuery("SELECT user FROM " + prefix + "user WHERE uuid = :uuid ORDER BY id ASC LIMIT 1")
                .bind("uuid", uuid)
                .mapTo(String.class)
                .findOne()
                .orElse("");
    }

    /**
     * Adds at most one UUID per token via findUuid. Tokens starting with any # are skipped, and
     * tokens that find nothing add nothing, so the result can be smaller than the input.
     */
    public static Set<String> resolveUuids(final Handle handle, final String prefix, final Set<String> tokens) {
        Set<String> uuids = new LinkedHashSet<>();
        if (tokens == null) {
            return uuids;
        }

        for (String token : tokens) {
            if (token == null || token.isBlank() || token.startsWith("#")) {
                continue;
            }
            String uuid = findUuid(handle, prefix, token);
            if (uuid != null && !uuid.isBlank()) {
                uuids.add(uuid);
            }
        }

        return uuids;
    }

    /**
     * Trims the token, then counts user rows by UUID when it has UUID form and by name otherwise,
     * both case-insensitively.
     */
    public static boolean playerExists(final Handle handle, final String prefix, final String token) {
        String normalized = Objects.requireNonNullElse(token, "").trim();
        if (normalized.isBlank() || "#global".equalsIgnoreCase(normalized)) {
            return false;
        }

        if (looksLikeUuid(normalized)) {
            Integer count = handle.createQuery("SELECT COUNT(*) FROM " + prefix + "user WHERE LOWER(uuid) = :uuid")
                    .bind("uuid", normalized.toLowerCase(Locale.ROOT))
                    .mapTo(Integer.class)
                    .findOne()
                    .orElse(0);
            return count != null && count > 0;
        }

        Integer count = handle.createQuery("SELECT COUNT(*) FROM " + prefix + "user WHERE LOWER(user) = :user")
                .bind("user", normalized.toLowerCase(Locale.ROOT))
                .mapTo(Integer.class)
                .findOne()
                .orElse(0);
        return count != null && count > 0;
    }

    /**
     * Splits the cleaned tokens into UUID-shaped values and names, then runs one IN query per
     * non-empty group and unions the ids. For example, {builder, <uuid>} issues a name query for
     * builder and a uuid query for the lowercased UUID.
     */
    public static Set<Integer> resolveUserIds(final Handle handle, final String prefix, final Set<String> tokens) {
        Set<String> normalized = normalizeTokens(tokens);
        if (normalized.isEmpty()) {
            return Set.of();
        }

        Set<Integer> ids = new LinkedHashSet<>();
        Set<String> names = new LinkedHashSet<>();
        Set<String> uuids = new LinkedHashSet<>();
        for (String token : normalized) {
            if (looksLikeUuid(token)) {
                uuids.add(token.toLowerCase(Locale.ROOT));
            } else {
                names.add(token);
            }
        }

        if (!names.isEmpty()) {
            ids.addAll(handle.createQuery("SELECT id FROM " + prefix + "user WHERE LOWER(user) IN (<names>)")
                    .bindList("names", names)
                    .mapTo(Integer.class)
                    .set());
        }

        if (!uuids.isEmpty()) {
            ids.addAll(handle.createQuery("SELECT id FROM " + prefix + "user WHERE LOWER(uuid) IN (<uuids>)")
                    .bindList("uuids", uuids)
                    .mapTo(Integer.class)
                    .set());
        }

        return ids;
    }

    /**
     * ORDER BY id with LIMIT 1 picks the oldest matching row. Null means no row has a non-empty
     * UUID for this token.
     */
    private static String findUuid(final Handle handle, final String prefix, final String token) {
        String trimmed = token.trim();
        if (looksLikeUuid(trimmed)) {
            return handle.createQuery("SELECT uuid FROM " + prefix + "user WHERE LOWER(uuid) = :token AND uuid IS NOT NULL AND uuid <> '' ORDER BY id ASC LIMIT 1")
                    .bind("token", trimmed.toLowerCase(Locale.ROOT))
                    .mapTo(String.class)
                    .findOne()
                    .orElse(null);
        }

        return handle.createQuery("SELECT uuid FROM " + prefix + "user WHERE LOWER(user) = :user AND uuid IS NOT NULL AND uuid <> '' ORDER BY id ASC LIMIT 1")
                .bind("user", trimmed.toLowerCase(Locale.ROOT))
                .mapTo(String.class)
                .findOne()
                .orElse(null);
    }

    /**
     * Trims and lowercases each token, then drops null, blank, #global and duplicate entries while
     * keeping first-seen order.
     */
    private static Set<String> normalizeTokens(final Set<String> tokens) {
        Set<String> out = new LinkedHashSet<>();
        if (tokens == null) {
            return out;
        }

        for (String token : tokens) {
            String normalized = Objects.requireNonNullElse(token, "").trim().toLowerCase(Locale.ROOT);
            if (!normalized.isBlank() && !normalized.equals("#global")) {
                out.add(normalized);
            }
        }
        return out;
    }
}
