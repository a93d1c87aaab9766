package net.coreprotect;

import java.util.List;
import java.util.Objects;

import net.coreprotect.api.LookupOptions;
import net.coreprotect.lookup.LookupApiSupport;
import net.coreprotect.platform.PlatformLocation;
import net.coreprotect.services.CoreProtectRuntime;

/**
 * The API other mods reach through {@code CoreProtect.getInstance().getAPI()}. It is created
 * before the mod initializes, so it holds no state and finds the runtime on each call.
 */
public final class CoreProtectAPI {

    /**
     * True while the runtime is running and the api-enabled setting is on.
     */
    public boolean isEnabled() {
        CoreProtectRuntime runtime = runtime();
        return runtime != null && runtime.isEnabled() && runtime.config() != null && runtime.config().apiEnabled();
    }

    /**
     * Looks up block changes by the options' user, time and location, with rows shaped as
     * {@link LookupApiSupport#performLookup} documents. A radius of 0 keeps only rows at the exact
     * location, and a limit returns that slice of the rows. Returns null when the API is disabled
     * or the options name neither a user nor a location.
     */
    public List<String[]> performLookup(LookupOptions options) {
        Objects.requireNonNull(options, "options");
        if (!isEnabled()) {
            return null;
        }
        String user = options.getUser();
        // A null or blank user becomes an empty list, so the lookup applies no user filter.
        List<String> users = user == null || user.isBlank() ? List.of() : List.of(user);
        PlatformLocation location = options.getLocation();
        // The lookup treats radii below 1 as none, so an exact location is looked up with radius 1
        // and narrowed here.
        boolean exact = options.getRadius() == 0 && location != null;
        // The runtime is fetched again here rather than reused from isEnabled, so it can be null
        // if the mod stopped in between.
        List<String[]> rows = LookupApiSupport.performLookup(runtime(), options.getTime(), users, null, null, null, null,
                exact ? 1 : options.getRadius(), location);
        // A null from the lookup is passed on as null, not turned into an empty list.
        if (rows == null) {
            return null;
        }
        if (exact) {
            rows = rows.stream().filter(row -> isAt(row, location)).toList();
        }
        if (options.hasLimit()) {
            // The offset is capped at the row count: with 10 rows, offset 8 and count 5 give rows
            // 8 and 9, and offset 12 gives an empty list.
            int from = Math.min(options.getLimitOffset(), rows.size());
            rows = rows.subList(from, from + Math.min(options.getLimitCount(), rows.size() - from));
        }
        return rows;
    }

    // Every row shape that carries a position has x, y and z at indexes 2 to 4.
    private static boolean isAt(String[] row, PlatformLocation location) {
        // The length check keeps short rows from throwing. Coordinates are compared as text, so
        // only plain integer strings match.
        return row.length > 4 && row[2].equals(Integer.toString(location.x())) && row[3].equals(Integer.toString(location.y()))
                && row[4].equals(Integer.toString(location.z()));
    }

    /**
     * This is looked up on every call because the API object can exist before the instance does.
     */
    private static CoreProtectRuntime runtime() {
        CoreProtect plugin = CoreProtect.getInstance();
        return plugin == null ? null : plugin.runtime();
    }
}
