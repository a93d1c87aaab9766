package net.coreprotect.lookup;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;

import net.coreprotect.platform.PlatformLocation;
import net.coreprotect.worldedit.WorldEditSelection;

/**
 * One parsed lookup. A null world means every world; a radius of -1 means no area limit, and a
 * null radiusY means no vertical limit. A WorldEdit selection, when set, replaces the radius.
 * Sets are copied and read-only; they are not lower-cased here, since resolved user names keep
 * their exact case.
 */
public record LookupRequest(
    String world,
    PlatformLocation origin,
    int radius,
    int radiusX,
    Integer radiusY,
    int radiusZ,
    long olderSeconds,
    long newerSeconds,
    Set<String> usersLower,
    Set<String> excludeUsersLower,
    Set<String> includeTypesLower,
    Set<String> excludeTypesLower,
    Set<String> actionsLower,
    boolean actionFilterSpecified,
    Set<String> messageFiltersLower,
    boolean countOnly,
    int page,
    int rowsPerPage,
    WorldEditSelection worldEditSelection
) {

    /**
     * Null sets become empty, and later changes to the caller's sets do not reach the request.
     */
    public LookupRequest {
        usersLower = copy(usersLower);
        excludeUsersLower = copy(excludeUsersLower);
        includeTypesLower = copy(includeTypesLower);
        excludeTypesLower = copy(excludeTypesLower);
        actionsLower = copy(actionsLower);
        messageFiltersLower = copy(messageFiltersLower);
    }

    /**
     * A request with the same radius on x and z, no vertical limit and no WorldEdit selection.
     */
    public LookupRequest(String world, PlatformLocation origin, int radius, long olderSeconds, long newerSeconds, Set<String> users, Set<String> excludeUsers,
        Set<String> includes, Set<String> excludes, Set<String> actions, boolean actionFilterSpecified, Set<String> messageFilters, boolean countOnly, int page,
        int rowsPerPage) {
        // The single radius is used for both x and z; the null radiusY means no vertical limit.
        this(world, origin, radius, radius, null, radius, olderSeconds, newerSeconds, users, excludeUsers, includes, excludes, actions, actionFilterSpecified,
            messageFilters, countOnly, page, rowsPerPage, null);
    }

    /**
     * Measured from now on every call, so a replayed page also sees rows logged since the first
     * lookup. No age limit gives 0, which the query takes as no lower bound.
     */
    public TimeWindow timeWindowMillis() {
        long now = System.currentTimeMillis();
        // One hour (3600) gives now minus 3,600,000 ms. A span reaching before the epoch is
        // clamped to 0.
        long from = olderSeconds > 0L ? Math.max(0L, now - olderSeconds * 1000L) : 0L;
        // A newerSeconds of 0 or less ends the window at now; 60 ends it at now minus 60,000 ms.
        long to = Math.max(0L, now - Math.max(0L, newerSeconds) * 1000L);
        return new TimeWindow(from, to);
    }

    /**
     * A page turn sends 0 rows when it names no page size, so the stored size is kept then.
     */
    public LookupRequest withPaging(int page, int rows) {
        // The page is at least 1, so withPaging(0, 0) gives page 1 with the stored page size.
        return new LookupRequest(world, origin, radius, radiusX, radiusY, radiusZ, olderSeconds, newerSeconds, usersLower, excludeUsersLower, includeTypesLower,
            excludeTypesLower, actionsLower, actionFilterSpecified, messageFiltersLower, countOnly, Math.max(1, page), rows > 0 ? rows : rowsPerPage, worldEditSelection);
    }

    public LookupRequest withCountOnly(boolean countOnly) {
        return new LookupRequest(world, origin, radius, radiusX, radiusY, radiusZ, olderSeconds, newerSeconds, usersLower, excludeUsersLower, includeTypesLower,
            excludeTypesLower, actionsLower, actionFilterSpecified, messageFiltersLower, countOnly, page, rowsPerPage, worldEditSelection);
    }

    /**
     * Null is read as an empty set.
     */
    private static Set<String> copy(Set<String> values) {
        // Insertion order is kept, so an error names the first unknown user as it was typed.
        return Collections.unmodifiableSet(new LinkedHashSet<>(Objects.requireNonNullElse(values, Set.of())));
    }

    /**
     * Epoch milliseconds, both bounds inclusive.
     */
    public record TimeWindow(long fromMillis, long toMillis) {
    }
}
