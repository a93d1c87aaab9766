/*
 * Turns text filters into numeric row ids for later queries, using one database handle and a
 * table-name prefix. The filters are a world name, included and excluded users, and included and
 * excluded types. resolve runs each filter through its own helper, and each helper returns an
 * IdResult: the ids plus a flag marking a filter that had values but matched no rows. Exclusions
 * keep only their ids, since an exclusion that matches nothing still leaves every row eligible.
 * unsatisfiable combines the three include flags so a caller can skip a query that cannot return
 * rows.
 */
package net.coreprotect.database;

import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;

import net.coreprotect.util.FabricBlockGroups;

import org.jdbi.v3.core.Handle;
import org.jdbi.v3.core.statement.Query;

/**
 * An empty id set with a false flag means the filter was not given; a true flag means usable
 * values were given and none resolved.
 */
public record QueryFilterIds(
    Integer worldId,
    boolean worldUnsatisfiable,
    Set<Integer> userIds,
    boolean usersUnsatisfiable,
    Set<Integer> excludeUserIds,
    Set<Integer> includeTypeIds,
    boolean includeTypesUnsatisfiable,
    Set<Integer> excludeTypeIds
) {

    /**
     * For example, users {"nobody"} with no matching user row sets usersUnsatisfiable, so this
     * returns true.
     */
    public boolean unsatisfiable() {
        return worldUnsatisfiable || usersUnsatisfiable || includeTypesUnsatisfiable;
    }

    public static QueryFilterIds resolve(Handle handle, String prefix, String world, Set<String> users, Set<String> excludeUsers, Set<String> includeTypes, Set<String> excludeTypes) {
        IdResult worldResult = resolveWorld(handle, prefix, world);
        IdResult userResult = resolveUserIds(handle, prefix, users);
        Set<Integer> excludeUserIds = resolveUserIds(handle, prefix, excludeUsers).ids();
        IdResult includeTypeResult = resolveTypeIds(handle, prefix, includeTypes);
        Set<Integer> excludeTypeIds = resolveTypeIds(handle, prefix, excludeTypes).ids();

        return new QueryFilterIds(
            worldResult.singleId(),
            worldResult.unsatisfiable(),
            userResult.ids(),
            userResult.unsatisfiable(),
            excludeUserIds,
            includeTypeResult.ids(),
            includeTypeResult.unsatisfiable(),
            excludeTypeIds
        );
    }

    /**
     * A null, blank or #global world means no world filter. Any other name is matched
     * case-insensitively against the prefixed world table, and worldId is set only when exactly
     * one row matches.
     */
    private static IdResult resolveWorld(Handle handle, String prefix, String world) {
        String normalized = normalize(world);
        if (normalized.isBlank()) {
            return IdResult.satisfiable(Set.of());
        }

        return resolveExactIds(handle, prefix + "world", "world", Set.of(normalized));
    }

    /**
     * Null, empty, or only blank and #global values count as no filter; usable names that resolved
     * to no user id make the result unsatisfiable.
     */
    private static IdResult resolveUserIds(Handle handle, String prefix, Set<String> values) {
        Set<Integer> ids = UserIdentityResolver.resolveUserIds(handle, prefix, values);
        if (values == null || values.isEmpty()) {
            return IdResult.satisfiable(Set.of());
        }

        Set<String> normalized = normalizedValues(values);
        if (normalized.isEmpty()) {
            return IdResult.satisfiable(Set.of());
        }

        return ids.isEmpty() ? IdResult.emptyUnsatisfiable() : IdResult.satisfiable(ids);
    }

    /**
     * The values are bound through bindList, while table and column are spliced into the SQL text
     * and only take the fixed arguments passed by resolveWorld.
     */
    private static IdResult resolveExactIds(Handle handle, String table, String column, Set<String> values) {
        Set<String> normalized = normalizedValues(values);
        if (normalized.isEmpty()) {
            return IdResult.satisfiable(Set.of());
        }

        Set<Integer> ids = new LinkedHashSet<>(handle.createQuery("SELECT id FROM " + table + " WHERE LOWER(" + column + ") IN (<values>)")
            .bindList("values", normalized)
            .mapTo(Integer.class)
            .set());
        return ids.isEmpty() ? IdResult.emptyUnsatisfiable() : IdResult.satisfiable(ids);
    }

    /**
     * A leading # is stripped from each expanded value. A namespaced value such as mod:block is
     * matched exactly. A bare value such as stone matches stone, minecraft:stone, and any type
     * ending in :stone through a LIKE. If nothing remains after stripping blanks, the result is
     * unsatisfiable.
     */
    private static IdResult resolveTypeIds(Handle handle, String prefix, Set<String> values) {
        Set<String> normalized = FabricBlockGroups.expandTypeFilters(values);
        if (normalized.isEmpty()) {
            return IdResult.satisfiable(Set.of());
        }

        Set<String> exact = new LinkedHashSet<>();
        Set<String> suffixes = new LinkedHashSet<>();
        for (String value : normalized) {
            String candidate = value.startsWith("#") ? value.substring(1) : value;
            if (candidate.isBlank()) {
                continue;
            }

            exact.add(candidate);
            if (!candidate.contains(":")) {
                exact.add("minecraft:" + candidate);
                suffixes.add(candidate);
            }
        }

        if (exact.isEmpty() && suffixes.isEmpty()) {
            return IdResult.emptyUnsatisfiable();
        }

        StringBuilder sql = new StringBuilder()
            .append("SELECT id FROM ")
            .append(prefix)
            .append("type_map WHERE LOWER(type) IN (<exact>)");

        // For suffixes {stone, dirt} this appends OR LOWER(type) LIKE :suffix0 ESCAPE '\' OR
        // LOWER(type) LIKE :suffix1 ESCAPE '\'.
        if (!suffixes.isEmpty()) {
            sql.append(" OR ");
            int index = 0;
            for (String ignored : suffixes) {
                if (index > 0) {
                    sql.append(" OR ");
                }

                sql.append("LOWER(type) LIKE :suffix").append(index).append(" ESCAPE '\\'");
                index++;
            }
        }

        Query query = handle.createQuery(sql.toString())
            .bindList("exact", exact.isEmpty() ? Set.of("__coreprotect_no_exact_type__") : exact);
        // Walks the same LinkedHashSet in the same order used to write the placeholders, so
        // suffixN pairs with the right value; stone binds %:stone.
        int index = 0;
        for (String suffix : suffixes) {
            query.bind("suffix" + index, "%:" + escapeLike(suffix));
            index++;
        }

        Set<Integer> ids = new LinkedHashSet<>(query.mapTo(Integer.class).set());
        return ids.isEmpty() ? IdResult.emptyUnsatisfiable() : IdResult.satisfiable(ids);
    }

    /**
     * Trims and lowercases each value, drops null, blank, #global and duplicate entries, and keeps
     * first-seen order.
     */
    private static Set<String> normalizedValues(Set<String> values) {
        Set<String> out = new LinkedHashSet<>();
        if (values == null) {
            return out;
        }

        for (String value : values) {
            String normalized = normalize(value);
            if (!normalized.isBlank() && !normalized.equals("#global")) {
                out.add(normalized);
            }
        }
        return out;
    }

    private static String normalize(String value) {
        return Objects.requireNonNullElse(value, "").trim().toLowerCase(Locale.ROOT);
    }

    /**
     * Backslash is escaped first so the escapes added for % and _ are not doubled again; a_b
     * becomes a\_b and matches literally under ESCAPE '\'.
     */
    private static String escapeLike(String value) {
        return value.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_");
    }

    /**
     * satisfiable stores an immutable copy. singleId returns null for zero or several ids, so a
     * world name matching two rows gives no worldId.
     */
    private record IdResult(Set<Integer> ids, boolean unsatisfiable) {

        static IdResult satisfiable(Set<Integer> ids) {
            return new IdResult(Set.copyOf(ids), false);
        }

        static IdResult emptyUnsatisfiable() {
            return new IdResult(Set.of(), true);
        }

        Integer singleId() {
            return ids.size() == 1 ? ids.iterator().next() : null;
        }
    }
}
