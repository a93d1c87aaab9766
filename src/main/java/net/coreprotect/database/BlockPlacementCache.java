/*
 * Keeps two in-memory maps keyed by coordinate string: one records the latest placer at each
 * position and the other the latest breaker. Each value holds a seconds timestamp, a user name and
 * a block type. The record methods overwrite the entry for a position, and the lookup methods read
 * the name or type back, returning "" when nothing is stored. prune drops entries older than a
 * given age. Both maps are synchronized wrappers, so single calls are atomic, and prune holds the
 * map's lock while it iterates.
 */
package net.coreprotect.database;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class BlockPlacementCache {
    // Keyed by "x.y.z.wid" -> Object[]{int timestampSeconds, String user, String blockType}
    private static final Map<String, Object[]> LOOKUP_CACHE =
            Collections.synchronizedMap(new HashMap<>());
    /**
     * Same value layout as LOOKUP_CACHE. It is written only by recordBreak and read only by
     * lookupBreaker.
     */
    private static final Map<String, Object[]> BREAK_CACHE =
            Collections.synchronizedMap(new HashMap<>());

    private BlockPlacementCache() {}

    /**
     * Example: world 3 at (10, 64, -5) gives "10.64.-5.3". Integers contain no dots, so each world
     * and coordinate tuple gets its own key.
     */
    public static String coordKey(int worldId, int x, int y, int z) {
        return x + "." + y + "." + z + "." + worldId;
    }

    /**
     * A null or blank user is ignored, which leaves any earlier entry for the position in place. A
     * null block type is stored as "". Each new call replaces the entry for its key, so only the
     * latest placement at a position is kept.
     */
    public static void recordPlace(int worldId, int x, int y, int z, String user, String blockType) {
        if (user == null || user.isBlank()) return;
        LOOKUP_CACHE.put(coordKey(worldId, x, y, z), new Object[]{Integer.valueOf(unixSeconds()), user, blockType == null ? "" : blockType});
    }

    public static void recordBreak(int worldId, int x, int y, int z, String user, String blockType) {
        if (user == null || user.isBlank()) return;
        BREAK_CACHE.put(coordKey(worldId, x, y, z), new Object[]{Integer.valueOf(unixSeconds()), user, blockType == null ? "" : blockType});
    }

    public static String lookupPlacer(int worldId, int x, int y, int z) {
        Object[] entry = LOOKUP_CACHE.get(coordKey(worldId, x, y, z));
        // Slot 1 holds the user name. String.valueOf turns a non-string value into text instead of
        // failing.
        return entry == null ? "" : String.valueOf(entry[1]);
    }

    public static String lookupPlacedType(int worldId, int x, int y, int z) {
        Object[] entry = LOOKUP_CACHE.get(coordKey(worldId, x, y, z));
        return (entry == null || entry.length < 3) ? "" : String.valueOf(entry[2]);
    }

    public static String lookupBreaker(int worldId, int x, int y, int z) {
        Object[] entry = BREAK_CACHE.get(coordKey(worldId, x, y, z));
        return entry == null ? "" : String.valueOf(entry[1]);
    }

    /**
     * Cache a placer discovered via DB lookup, together with the given block type.
     */
    public static void recordLookupResult(int worldId, int x, int y, int z, String user, String blockType) {
        if (user == null || user.isBlank()) return;
        LOOKUP_CACHE.put(coordKey(worldId, x, y, z), new Object[]{Integer.valueOf(unixSeconds()), user, blockType == null ? "" : blockType});
    }

    /**
     * Remove entries older than the given age. Handles both Long (millisecond)
     * and Integer (unix-seconds) timestamps; empty entries are removed too.
     */
    public static void prune(boolean breakEntries, int maxAgeSeconds) {
        // Iteration over a synchronized map is not atomic, so pruning holds the map lock while
        // iterating.
        Map<String, Object[]> cache = breakEntries ? BREAK_CACHE : LOOKUP_CACHE;
        // Example: if now is 1000 and maxAgeSeconds is 300, the cutoff is 700, so an entry stamped
        // 699 is removed and one stamped 700 is kept.
        int cutoff = unixSeconds() - maxAgeSeconds;
        synchronized (cache) {
            Iterator<Map.Entry<String, Object[]>> it = cache.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, Object[]> entry = it.next();
                Object[] value = entry.getValue();
                // Null or empty value arrays have no timestamp to compare, so they are dropped
                // outright.
                if (value == null || value.length == 0) {
                    it.remove();
                    continue;
                }
                Object storedTime = value[0];
                // A Long is read as milliseconds and divided by 1000. The record methods in this
                // class store Integer seconds.
                int ts = (storedTime instanceof Long)
                        ? (int) ((Long) storedTime / 1000L)
                        : ((Integer) storedTime).intValue();
                if (ts < cutoff) it.remove();
            }
        }
    }

    private static int unixSeconds() {
        return (int) (System.currentTimeMillis() / 1000L);
    }
}
