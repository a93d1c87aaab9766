package net.coreprotect.util;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Remembers who last acted on a block position, such as a dispenser using bone meal, so changes
 * that follow within a short window can be credited to that actor. Keyed by "world:x:y:z".
 */
public final class RedstoneInteractionCache {
    // Written on the server thread and pruned by the cache thread.
    private static final ConcurrentMap<String, Interaction> CACHE = new ConcurrentHashMap<>();

    private RedstoneInteractionCache() {
    }

    public static void record(String world, int x, int y, int z, String actor) {
        // A blank world or actor is ignored, so resolve never returns an empty actor.
        if (world == null || world.isBlank() || actor == null || actor.isBlank()) {
            return;
        }
        // A later record at the same position replaces the earlier one, so the newest actor wins.
        CACHE.put(key(world, x, y, z), new Interaction(actor, System.currentTimeMillis()));
    }

    /**
     * The actor recorded at the position within the last maxAgeMillis, or null. The record is
     * kept, so several changes from one interaction resolve to the same actor.
     */
    public static String resolve(String world, int x, int y, int z, long maxAgeMillis) {
        if (world == null) {
            return null;
        }
        Interaction interaction = CACHE.get(key(world, x, y, z));
        // A record exactly maxAgeMillis old still resolves. Prune drops only records strictly
        // older than its cutoff, so resolve and prune agree at the boundary.
        if (interaction == null || System.currentTimeMillis() - interaction.recordedAtMillis() > maxAgeMillis) {
            return null;
        }
        return interaction.actor();
    }

    public static void prune(long maxAgeMillis) {
        long cutoff = System.currentTimeMillis() - maxAgeMillis;
        CACHE.values().removeIf(interaction -> interaction.recordedAtMillis() < cutoff);
    }

    private static String key(String world, int x, int y, int z) {
        // World "minecraft:overworld" at 1, 64, -2 gives "minecraft:overworld:1:64:-2".
        return world + ":" + x + ":" + y + ":" + z;
    }

    private record Interaction(String actor, long recordedAtMillis) {
    }
}
