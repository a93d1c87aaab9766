/*
 * Per-sender throttles for lookups and teleports, keyed by the sender's identity string. A begin
 * call succeeds only when no operation is active and the cooldown since the last begin or finish
 * has passed. finish releases the slot and restarts the cooldown. cancel drops the record
 * completely.
 */
package net.coreprotect.command;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import net.coreprotect.platform.PlatformSender;

public final class CommandThrottle {

    /**
     * Cooldowns in milliseconds. Callers choose between the two lookup values. Teleports always
     * use TELEPORT_MILLIS.
     */
    public static final long LOOKUP_MILLIS = 100L;
    public static final long LOOKUP_COMMAND_MILLIS = 50L;
    public static final long TELEPORT_MILLIS = 500L;

    /**
     * Separate maps, so a lookup and a teleport for the same sender do not block each other.
     */
    private static final Map<String, Entry> LOOKUP = new ConcurrentHashMap<>();
    private static final Map<String, Entry> TELEPORT = new ConcurrentHashMap<>();

    private CommandThrottle() {
    }

    public static boolean beginLookup(PlatformSender sender, long cooldownMillis) {
        return begin(LOOKUP, key(sender), cooldownMillis);
    }

    public static void finishLookup(PlatformSender sender) {
        finish(LOOKUP, key(sender));
    }

    public static void cancelLookup(PlatformSender sender) {
        cancel(LOOKUP, key(sender));
    }

    public static boolean beginTeleport(PlatformSender sender) {
        return begin(TELEPORT, key(sender), TELEPORT_MILLIS);
    }

    public static void finishTeleport(PlatformSender sender) {
        finish(TELEPORT, key(sender));
    }

    public static void cancelTeleport(PlatformSender sender) {
        cancel(TELEPORT, key(sender));
    }

    private static boolean begin(Map<String, Entry> entries, String key, long cooldownMillis) {
        long now = System.currentTimeMillis();
        // A new Entry starts at time 0, so a sender's first begin passes. Locking on the entry
        // makes the check and the claim one atomic step for that sender.
        Entry entry = entries.computeIfAbsent(key, ignored -> new Entry());
        synchronized (entry) {
            // Example: finish at 1000 ms, then begin at 1080 ms with a 100 ms cooldown. 80 < 100,
            // so it is refused. At 1100 ms it succeeds.
            if (entry.active || now - entry.updatedAtMillis < cooldownMillis) {
                return false;
            }
            entry.active = true;
            entry.updatedAtMillis = now;
            return true;
        }
    }

    private static void finish(Map<String, Entry> entries, String key) {
        Entry entry = entries.computeIfAbsent(key, ignored -> new Entry());
        synchronized (entry) {
            // Releases the slot and starts the cooldown from the finish time, not from when the
            // operation began.
            entry.active = false;
            entry.updatedAtMillis = System.currentTimeMillis();
        }
    }

    private static void cancel(Map<String, Entry> entries, String key) {
        // Removing the entry clears both the active flag and the cooldown, so the next begin is
        // not throttled.
        entries.remove(key);
    }

    private static String key(PlatformSender sender) {
        return Objects.requireNonNull(sender, "sender").identity();
    }

    /**
     * Both fields are read and written only while holding this entry's monitor.
     */
    private static final class Entry {
        private boolean active;
        private long updatedAtMillis;
    }
}
