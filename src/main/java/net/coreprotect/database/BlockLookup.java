/*
 * Answers who placed the block at a world position, returning "" when unknown. The in-memory
 * BlockPlacementCache is checked first, and on a miss the newest place row in the block table is
 * used and stored back into the cache. The runtime overload works out the table prefix, opens a
 * handle and delegates to the handle overload. The two cache methods only read BlockPlacementCache
 * and never touch the database.
 */
package net.coreprotect.database;

import net.coreprotect.services.CoreProtectRuntime;

import org.jdbi.v3.core.Handle;

public final class BlockLookup {
    private BlockLookup() {
    }

    /**
     * Returns "" when the runtime, its database or the world is missing. A null config means no
     * table prefix is used.
     */
    public static String whoPlaced(CoreProtectRuntime runtime, String world, int x, int y, int z) {
        if (runtime == null || runtime.database() == null || world == null || world.isBlank()) return "";
        String tablePrefix = runtime.config() == null ? "" : runtime.config().tablePrefixEffective();
        return runtime.database().jdbi().withHandle(handle -> whoPlaced(handle, tablePrefix, world, x, y, z));
    }

    public static String whoPlaced(Handle handle, String tablePrefix, String world, int x, int y, int z) {
        if (handle == null || world == null || world.isBlank()) return "";
        String prefix = tablePrefix == null ? "" : tablePrefix;
        // DatabaseMapper.worldId adds a world it has not seen, so only a failed id lookup gives a
        // non-positive id; that stops the lookup before touching the cache or block table.
        int worldId = DatabaseMapper.worldId(handle, prefix, world);
        if (worldId <= 0) return "";

        // A cached placer is returned without querying, so the cached name wins over the table
        // until the entry is replaced or pruned.
        String cached = BlockPlacementCache.lookupPlacer(worldId, x, y, z);
        if (!cached.isBlank()) return cached;

        // Latest place entry with rolled_back 0 or 2 at the exact world/x/y/z.
        String user = handle.createQuery(
                        "SELECT u.user FROM " + prefix + "user u "
                                + "INNER JOIN " + prefix + "block b ON b.user = u.id "
                                + "WHERE b.wid = :wid AND b.x = :x AND b.y = :y AND b.z = :z "
                                + "AND b.rolled_back IN (0, 2) AND b.action = :place "
                                + "ORDER BY b.id DESC LIMIT 1")
                .bind("wid", worldId)
                .bind("x", x)
                .bind("y", y)
                .bind("z", z)
                .bind("place", 1)
                .mapTo(String.class)
                .findOne()
                .orElse("");
        // Only non-blank names are cached, and the block type is stored as "", so lookupPlacedType
        // gives "" for entries filled this way.
        if (!user.isBlank()) BlockPlacementCache.recordLookupResult(worldId, x, y, z, user, "");
        return user;
    }

    /**
     * The world name is not used here, because only worldId keys the cache. A non-positive id
     * returns "" without reading the cache.
     */
    public static String whoPlacedCache(String world, int x, int y, int z, int worldId) {
        if (worldId <= 0) {
            return "";
        }
        return BlockPlacementCache.lookupPlacer(worldId, x, y, z);
    }

    public static String whoRemovedCache(String world, int x, int y, int z, int worldId) {
        if (worldId <= 0) {
            return "";
        }
        return BlockPlacementCache.lookupBreaker(worldId, x, y, z);
    }
}
