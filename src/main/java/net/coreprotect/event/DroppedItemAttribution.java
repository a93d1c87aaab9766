/*
 * Remembers for five minutes which actor a dropped item entity is credited to, keyed by entity
 * UUID in a static concurrent map. track records or replaces an entry, and resolve returns the
 * actor while the entry is live.
 */
package net.coreprotect.event;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

public final class DroppedItemAttribution {

    private static final long ATTRIBUTION_MS = TimeUnit.MINUTES.toMillis(5);
    private static final Map<UUID, Entry> ATTRIBUTIONS = new ConcurrentHashMap<>();

    private DroppedItemAttribution() {
    }

    public static void track(UUID entityId, String actor) {
        if (entityId == null || actor == null || actor.isBlank()) {
            return;
        }

        long now = System.currentTimeMillis();
        // Both track and resolve first prune expired entries across the whole map, so stale
        // entries last only until the next call.
        clearExpired(now);
        // A repeat track for the same entity replaces the actor and restarts the five-minute
        // window.
        ATTRIBUTIONS.put(entityId, new Entry(actor, now + ATTRIBUTION_MS));
    }

    static String resolve(UUID entityId) {
        if (entityId == null) {
            return null;
        }

        long now = System.currentTimeMillis();
        clearExpired(now);
        Entry entry = ATTRIBUTIONS.get(entityId);
        if (entry == null) {
            return null;
        }

        if (entry.expiresAt() < now) {
            ATTRIBUTIONS.remove(entityId);
            return null;
        }

        return entry.actor();
    }

    private static void clearExpired(long now) {
        ATTRIBUTIONS.entrySet().removeIf(entry -> entry.getValue().expiresAt() < now);
    }

    private record Entry(String actor, long expiresAt) {
    }
}
