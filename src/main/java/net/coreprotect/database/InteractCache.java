package net.coreprotect.database;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_3222;

/**
 * Remembers the cake each player last used until the food level change that follows the bite, so
 * the bite can be logged against the right block. One pending cake per player; a newer use
 * replaces it.
 */
public final class InteractCache {
    // Written on the server thread and pruned by the cache thread.
    private static final ConcurrentMap<UUID, Pending> CAKES = new ConcurrentHashMap<>();

    private InteractCache() {
    }

    public static void recordCake(class_3222 player, class_2338 pos, class_2680 state) {
        if (player == null || pos == null || state == null) {
            return;
        }
        // put replaces any pending cake of the same player. The time stamp is what prune()
        // compares.
        CAKES.put(player.method_5667(), new Pending(new CakeEntry(pos.method_10062(), state), System.currentTimeMillis()));
    }

    /**
     * Removes and returns the pending cake, or null when the player used none recently.
     */
    public static CakeEntry consumeCake(class_3222 player) {
        if (player == null) {
            return null;
        }
        // remove() rather than get(), so one bite consumes the cake and a second call returns
        // null.
        Pending pending = CAKES.remove(player.method_5667());
        return pending == null ? null : pending.entry();
    }

    /**
     * Drops cakes whose bite never came, for example because the player was not hungry.
     */
    public static void prune(long maxAgeSeconds) {
        // With 30 seconds, entries recorded more than 30000 ms ago are dropped. A cake recorded
        // while this runs is newer than the cutoff and stays.
        long cutoff = System.currentTimeMillis() - maxAgeSeconds * 1000L;
        CAKES.values().removeIf(pending -> pending.recordedAtMillis() < cutoff);
    }

    public record CakeEntry(class_2338 pos, class_2680 state) {
    }

    private record Pending(CakeEntry entry, long recordedAtMillis) {
    }
}
