/*
 * Keeps the last container position remembered for each identity, stamped with the time of the
 * put. It uses a ConcurrentHashMap, so threads can read and write it at the same time. A later put
 * for the same identity replaces the earlier entry, and a blank identity or world is ignored.
 */
package net.coreprotect.inspect;

import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

public final class ContainerRollbackStore {

    private final ConcurrentHashMap<String, Entry> entries = new ConcurrentHashMap<>();

    public Entry get(String identity) {
        if (identity == null || identity.isBlank()) {
            return null;
        }
        return entries.get(identity);
    }

    public void put(String identity, String world, int x, int y, int z) {
        if (identity == null || identity.isBlank() || world == null || world.isBlank()) {
            return;
        }
        entries.put(identity, new Entry(world, x, y, z, System.currentTimeMillis()));
    }

    public record Entry(String world, int x, int y, int z, long updatedAt) {
        /**
         * A null world becomes an empty string, so world() never returns null.
         */
        public Entry {
            world = Objects.requireNonNullElse(world, "");
        }
    }
}
