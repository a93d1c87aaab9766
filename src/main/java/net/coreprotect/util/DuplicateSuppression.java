/*
 * Decides whether repeated world events should be suppressed. It covers piston moves, spreads,
 * liquid flow, dispenser liquid toggles, bonemeal growth, dropper or dispenser inventory changes,
 * and non-player kills. Each event is reduced to a string signature built from the world,
 * coordinates and lowercase types, and stored in static concurrent maps. Pistons and spreads use a
 * "seen before" test. The other events share shouldSuppressRepeat, which counts hits per signature
 * inside a time window and suppresses once the count passes a threshold. Timestamps are epoch
 * seconds, and the public prune methods, run periodically from outside, drop entries older than
 * each cache's window.
 */
package net.coreprotect.util;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import net.minecraft.class_2338;

public final class DuplicateSuppression {

    /**
     * Windows are in seconds because every timestamp comes from epochSeconds().
     */
    private static final int PISTON_WINDOW_SECONDS = 15 * 60;
    private static final int SPREAD_WINDOW_SECONDS = 30 * 60;
    /**
     * With a threshold of 512, the 513th identical flow inside the window is the first one
     * suppressed.
     */
    private static final int FLOW_DUPLICATE_THRESHOLD = 512;
    private static final int FLOW_DUPLICATE_WINDOW_SECONDS = 15 * 60;
    // Air/water/lava toggles at one location share a single symmetric budget,
    // so A->B and B->A count against the same signature.
    private static final int DISPENSER_LIQUID_DUPLICATE_THRESHOLD = 256;
    /**
     * Dispenser liquid toggles are counted in FLOW_CACHE alongside flows; the "#dispense-liquid"
     * marker in their signatures keeps the keys separate.
     */
    private static final int DISPENSER_LIQUID_DUPLICATE_WINDOW_SECONDS = 20 * 60;
    // Threshold per identical (origin, grown states) signature; once exceeded
    // further repeats are suppressed.
    private static final int BONEMEAL_DUPLICATE_THRESHOLD = 256;
    private static final int BONEMEAL_DUPLICATE_WINDOW_SECONDS = 15 * 60;
    // Container signatures are a multiset of item-stack keys; droppers count
    // each directed (old -> new) transition.
    private static final int CONTAINER_DUPLICATE_THRESHOLD_DROPPER = 512;
    // Dispensers count the unordered pair of inventory states, so toggling
    // between the same two states shares one budget.
    private static final int CONTAINER_DUPLICATE_THRESHOLD_DISPENSER = 256;
    private static final int CONTAINER_DUPLICATE_WINDOW_SECONDS = 20 * 60;
    /**
     * Container entries are kept for 30 minutes but only counted within 20. An entry 20 to 30
     * minutes old stays in the map, yet its next hit restarts the count at 1.
     */
    private static final int CONTAINER_DUPLICATE_PRUNE_SECONDS = 30 * 60;
    // Threshold counts every non-player, non-command kill recorded at the same
    // (location, actor, type, cause, name) signature.
    private static final int ENTITY_KILL_THRESHOLD = 256;
    private static final int ENTITY_KILL_WINDOW_SECONDS = 15 * 60;

    /**
     * Maps each piston signature to the epoch second it was last seen.
     */
    private static final ConcurrentMap<String, Long> PISTON_CACHE = new ConcurrentHashMap<>();
    /**
     * Keyed by world and position only; the entry remembers the last spread type recorded there.
     */
    private static final ConcurrentMap<String, SpreadEntry> SPREAD_CACHE = new ConcurrentHashMap<>();
    private static final ConcurrentMap<String, RepeatEntry> FLOW_CACHE = new ConcurrentHashMap<>();
    private static final ConcurrentMap<String, RepeatEntry> BONEMEAL_CACHE = new ConcurrentHashMap<>();
    private static final ConcurrentMap<String, RepeatEntry> CONTAINER_CACHE = new ConcurrentHashMap<>();
    private static final ConcurrentMap<String, RepeatEntry> ENTITY_KILL_CACHE = new ConcurrentHashMap<>();

    private DuplicateSuppression() {
    }

    /**
     * Returns true only when every usable signature in the list was already cached. For example,
     * if A is cached and B is not, the call returns false, and a repeat of the same list then
     * returns true.
     */
    public static boolean shouldSuppressPiston(String worldName, List<PistonEntry> entries) {
        if (worldName == null || worldName.isBlank() || entries == null || entries.isEmpty()) {
            return false;
        }

        long now = epochSeconds();
        boolean missing = false;

        for (PistonEntry entry : entries) {
            String signature = pistonSignature(worldName, entry);
            if (signature.isBlank() || PISTON_CACHE.containsKey(signature)) {
                continue;
            }
            missing = true;
        }

        // Storing happens after the check, so this call's own entries cannot affect its decision;
        // all of them get a fresh timestamp either way.
        for (PistonEntry entry : entries) {
            String signature = pistonSignature(worldName, entry);
            if (!signature.isBlank()) {
                PISTON_CACHE.put(signature, now);
            }
        }

        return !missing;
    }

    /**
     * Suppresses a spread when the last type recorded at that spot is the same type, compared in
     * lowercase. For example, "GRASS" followed by "grass" suppresses the second one. Each call
     * overwrites the stored type, so alternating types are never suppressed.
     */
    public static boolean shouldSuppressSpread(String worldName, class_2338 pos, String type) {
        if (worldName == null || worldName.isBlank() || pos == null || type == null || type.isBlank()) {
            return false;
        }

        long now = epochSeconds();
        String signature = spreadSignature(worldName, pos);
        String normalizedType = type.toLowerCase(Locale.ROOT);
        SpreadEntry previous = SPREAD_CACHE.get(signature);
        boolean suppress = previous != null && normalizedType.equals(previous.type());
        SPREAD_CACHE.put(signature, new SpreadEntry(now, normalizedType));
        return suppress;
    }

    /**
     * Removes the spot's entry, so the next spread there is not suppressed.
     */
    public static void clearSpreadAt(String worldName, class_2338 pos) {
        if (worldName == null || worldName.isBlank() || pos == null) {
            return;
        }

        SPREAD_CACHE.remove(spreadSignature(worldName, pos));
    }

    public static boolean shouldSuppressFlow(String worldName, class_2338 source, class_2338 target, String actor, String liquidType, String blockData, String replacedSignature) {
        if (worldName == null || worldName.isBlank() || source == null || target == null || actor == null || actor.isBlank() || liquidType == null
                || liquidType.isBlank()) {
            return false;
        }

        // The source>target order makes the signature directional, so a flow from A to B and one
        // from B to A are counted separately.
        String signature = worldName + "." + source.method_10263() + "." + source.method_10264() + "." + source.method_10260() // source
                + ">" + target.method_10263() + "." + target.method_10264() + "." + target.method_10260() // target
                + "." + actor + "." + liquidType.toLowerCase(Locale.ROOT) + "." + safe(blockData) + "."
                + safe(replacedSignature);
        return shouldSuppressRepeat(FLOW_CACHE, signature, FLOW_DUPLICATE_THRESHOLD, FLOW_DUPLICATE_WINDOW_SECONDS);
    }

    public static boolean shouldSuppressDispenserLiquid(String worldName, class_2338 middle, String oldType, String newType) {
        // Only handles a change between two different types among air, water and lava. Since
        // "minecraft:water" and "water" normalize the same, that pair counts as no change and
        // returns false.
        if (worldName == null || worldName.isBlank() || middle == null || !isLiquidToggleType(oldType) || !isLiquidToggleType(newType)
                || normalizeType(oldType).equals(normalizeType(newType))) {
            return false;
        }

        // Key on the (old, new) block-pair normalized so A->B and B->A share
        // one budget; we count `<>` events at the same location, not
        // transitions.
        String left = normalizeType(oldType);
        String right = normalizeType(newType);
        // For example, old "water" and new "air" become left "air" and right "water", which gives
        // the same "air<>water" key as the reverse change.
        if (left.compareTo(right) > 0) {
            String swap = left;
            left = right;
            right = swap;
        }
        String signature = worldName + "." + middle.method_10263() + "." + middle.method_10264() + "." + middle.method_10260() // location
                + ".#dispense-liquid." + left + "<>" + right;

        return shouldSuppressRepeat(FLOW_CACHE, signature, DISPENSER_LIQUID_DUPLICATE_THRESHOLD, DISPENSER_LIQUID_DUPLICATE_WINDOW_SECONDS);
    }

    public static boolean shouldSuppressBonemeal(String worldName, class_2338 origin, List<BlockStateEntry> states) {
        if (worldName == null || worldName.isBlank() || origin == null || states == null || states.isEmpty()) {
            return false;
        }

        // Drops incomplete states and sorts the rest, so the order of the states list does not
        // change the signature.
        List<String> sorted = states.stream()
            .filter(s -> s != null && s.pos() != null && s.type() != null && !s.type().isBlank())
            .map(s -> s.pos().method_10263() + "." + s.pos().method_10264() + "." + s.pos().method_10260() + "."
                + s.type().toLowerCase(Locale.ROOT) + "." + safe(s.data()))
            .sorted()
            .toList();
        // Returns false when every entry was filtered out.
        if (sorted.isEmpty()) {
            return false;
        }

        // Only the hex hashCode of the joined states goes into the key, so two different state
        // sets with the same hash share one counter.
        String signature = worldName + "." + origin.method_10263() + "." + origin.method_10264() + "." + origin.method_10260() // origin
                + "." + Integer.toHexString(String.join("|", sorted).hashCode());
        return shouldSuppressRepeat(BONEMEAL_CACHE, signature, BONEMEAL_DUPLICATE_THRESHOLD, BONEMEAL_DUPLICATE_WINDOW_SECONDS);
    }

    public static boolean shouldSuppressContainer(String worldName, class_2338 pos, String actor, List<ContainerItem> oldItems, List<ContainerItem> newItems) {
        // Because && binds tighter than ||, the last part reads "neither #dropper nor #dispenser",
        // so only those two actors are handled.
        if (worldName == null || worldName.isBlank() || pos == null || !"#dropper".equals(actor) && !"#dispenser".equals(actor)) {
            return false;
        }

        String oldSignature = containerSignature(oldItems);
        String newSignature = containerSignature(newItems);
        // Droppers keep this directed old>new form; dispensers replace it below.
        String transitionSignature = oldSignature + ">" + newSignature;
        if ("#dispenser".equals(actor)) {
            // Symmetric pair form: the same two inventory states toggling between
            // each other collapse to one key, so they share a budget.
            transitionSignature = oldSignature.compareTo(newSignature) <= 0 ? oldSignature + "<>" + newSignature
                : newSignature + "<>" + oldSignature;
        }
        // The dispenser's symmetric key merges both directions, and it gets the lower threshold of
        // 256 against 512 for droppers.
        int threshold = "#dispenser".equals(actor) ? CONTAINER_DUPLICATE_THRESHOLD_DISPENSER
            : CONTAINER_DUPLICATE_THRESHOLD_DROPPER;
        String signature = worldName + "." + pos.method_10263() + "." + pos.method_10264() + "." + pos.method_10260() // location
                + "." + actor + "." + transitionSignature;
        return shouldSuppressRepeat(CONTAINER_CACHE, signature, threshold, CONTAINER_DUPLICATE_WINDOW_SECONDS);
    }

    public static boolean shouldSuppressEntityKill(String worldName, int x, int y, int z, String actor, String entityType, String cause,
            String customName) {
        // Only actors starting with "#" are counted, except "#command".
        if (actor == null || !actor.startsWith("#") || actor.equals("#command")) {
            return false;
        }
        if (worldName == null || worldName.isBlank() || entityType == null || entityType.isBlank()) {
            return false;
        }

        String normalizedCause = causeName(cause);
        // A blank or null custom name becomes "-", so unnamed entities share one signature.
        String safeName = customName != null && !customName.isBlank() ? customName : "-";
        String signature = worldName + "." + x + "." + y + "." + z + "." + actor // location + killer
                + "." + entityType.toLowerCase(Locale.ROOT) + "." + normalizedCause + "." + safeName;
        return shouldSuppressRepeat(ENTITY_KILL_CACHE, signature, ENTITY_KILL_THRESHOLD, ENTITY_KILL_WINDOW_SECONDS);
    }

    /**
     * Counts hits per signature atomically through ConcurrentMap.compute. With threshold 256,
     * calls 1 to 256 return false and call 257 returns true; the stored count is capped at 257. A
     * zero or negative threshold never suppresses.
     */
    private static boolean shouldSuppressRepeat(ConcurrentMap<String, RepeatEntry> cache, String signature, int threshold, int windowSeconds) {
        if (cache == null || signature == null || signature.isBlank() || threshold <= 0) {
            return false;
        }

        long now = epochSeconds();
        RepeatEntry result = cache.compute(signature, (key, previous) -> {
            int count = 1;
            // The gap is measured from the last hit, which every call updates, so steady repeats
            // keep the count growing. A gap longer than windowSeconds restarts it at 1.
            if (previous != null && (now - previous.timestamp()) <= windowSeconds) {
                count = previous.count() + 1;
            }
            // Cap the counter so identical signatures can't grow it unbounded;
            // any value > threshold already means "suppress".
            if (count > threshold + 1) {
                count = threshold + 1;
            }
            return new RepeatEntry(now, count);
        });
        return result != null && result.count() > threshold;
    }

    private static String spreadSignature(String worldName, class_2338 pos) {
        return worldName + "." + pos.method_10263() + "." + pos.method_10264() + "." + pos.method_10260();
    }

    /**
     * Builds an order-independent key for an inventory. A null, empty or fully filtered list gives
     * "-".
     */
    private static String containerSignature(List<ContainerItem> items) {
        if (items == null || items.isEmpty()) {
            return "-";
        }

        MapKeyCounts counts = new MapKeyCounts();
        for (ContainerItem item : items) {
            // Stacks with no type or with an amount of zero or less are ignored.
            if (item == null || item.amount() <= 0 || item.type() == null || item.type().isBlank()) {
                continue;
            }

            // Amounts for the same type and data are summed, so two "stone:-" stacks of 32 count
            // as "stone:-*64", just like one stack of 64.
            counts.add(item.type().toLowerCase(Locale.ROOT) + ":" + safe(item.data()), item.amount());
        }

        return counts.signature();
    }

    private static String pistonSignature(String worldName, PistonEntry entry) {
        // A blank signature tells callers to skip this entry.
        if (entry == null || entry.pos() == null || entry.type() == null || entry.type().isBlank()) {
            return "";
        }

        class_2338 pos = entry.pos();
        return worldName + "." + pos.method_10263() + "." + pos.method_10264() + "." + pos.method_10260() + "." + entry.type().toLowerCase(Locale.ROOT);
    }

    private static String causeName(String cause) {
        // A null or blank cause becomes "UNKNOWN"; other causes are uppercased so case differences
        // match.
        String normalized = Objects.requireNonNullElse(cause, "").trim();
        if (normalized.isEmpty()) {
            return "UNKNOWN";
        }

        return normalized.toUpperCase(Locale.ROOT);
    }

    private static boolean isLiquidToggleType(String type) {
        String normalized = normalizeType(type);
        return normalized.equals("air") || normalized.equals("water") || normalized.equals("lava") || normalized.equals("minecraft:air")
                || normalized.equals("minecraft:water") || normalized.equals("minecraft:lava");
    }

    /**
     * Trims, lowercases and strips a leading "minecraft:", so " Minecraft:Lava " becomes "lava";
     * null becomes an empty string.
     */
    private static String normalizeType(String type) {
        String normalized = Objects.requireNonNullElse(type, "").trim().toLowerCase(Locale.ROOT);
        if (normalized.startsWith("minecraft:")) {
            return normalized.substring("minecraft:".length());
        }

        return normalized;
    }

    /**
     * Maps a null or blank value to "-", so missing parts still take a place in signatures.
     */
    private static String safe(String value) {
        return value == null || value.isBlank() ? "-" : value;
    }

    private static long epochSeconds() {
        return System.currentTimeMillis() / 1000L;
    }

    private static void pruneTimestamps(ConcurrentMap<String, Long> cache, long now, int windowSeconds) {
        // Uses a strict greater-than, so an entry exactly windowSeconds old survives, which
        // matches the <= window test in shouldSuppressRepeat.
        cache.entrySet().removeIf(entry -> now - entry.getValue() > windowSeconds);
    }

    private static void pruneSpread(long now, int windowSeconds) {
        SPREAD_CACHE.entrySet().removeIf(entry -> now - entry.getValue().timestamp() > windowSeconds);
    }

    private static void pruneRepeats(ConcurrentMap<String, RepeatEntry> cache, long now, int windowSeconds) {
        cache.entrySet().removeIf(entry -> now - entry.getValue().timestamp() > windowSeconds);
    }

    /**
     * The public prune methods are meant to be called periodically; without them these maps only
     * grow.
     */
    public static void prunePistonCache() {
        long now = epochSeconds();
        pruneTimestamps(PISTON_CACHE, now, PISTON_WINDOW_SECONDS);
    }

    public static void pruneSpreadCache() {
        long now = epochSeconds();
        pruneSpread(now, SPREAD_WINDOW_SECONDS);
    }

    public static void pruneFlowCache() {
        long now = epochSeconds();
        pruneRepeats(FLOW_CACHE, now, FLOW_DUPLICATE_WINDOW_SECONDS);
    }

    public static void pruneBonemealCache() {
        long now = epochSeconds();
        pruneRepeats(BONEMEAL_CACHE, now, BONEMEAL_DUPLICATE_WINDOW_SECONDS);
    }

    public static void pruneContainerCache() {
        long now = epochSeconds();
        pruneRepeats(CONTAINER_CACHE, now, CONTAINER_DUPLICATE_PRUNE_SECONDS);
    }

    public static void pruneEntityKillCache() {
        long now = epochSeconds();
        pruneRepeats(ENTITY_KILL_CACHE, now, ENTITY_KILL_WINDOW_SECONDS);
    }

    /**
     * Stores the epoch second and the lowercase type of the last spread at a spot.
     */
    private record SpreadEntry(long timestamp, String type) {
    }

    /**
     * Stores the epoch second of the last hit and the capped count for a signature.
     */
    private record RepeatEntry(long timestamp, int count) {
    }

    public record PistonEntry(class_2338 pos, String type) {
    }

    public record BlockStateEntry(class_2338 pos, String type, String data) {
    }

    public record ContainerItem(String type, String data, int amount) {
    }

    private static final class MapKeyCounts {
        /**
         * The TreeMap keeps keys sorted, so the signature does not depend on the order items were
         * added.
         */
        private final Map<String, Integer> counts = new TreeMap<>();

        void add(String key, int amount) {
            counts.merge(key, amount, Integer::sum);
        }

        /**
         * Joins the entries as "key*amount" with "|", for example "dirt:-*3|stone:-*64", then
         * returns only the hex hashCode of that string.
         */
        String signature() {
            if (counts.isEmpty()) {
                return "-";
            }

            StringBuilder builder = new StringBuilder();
            for (Map.Entry<String, Integer> entry : counts.entrySet()) {
                if (builder.length() > 0) {
                    builder.append('|');
                }
                builder.append(entry.getKey()).append('*').append(entry.getValue());
            }
            return Integer.toHexString(builder.toString().hashCode());
        }
    }
}
