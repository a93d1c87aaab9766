/*
 * Attributes water and lava changes to an actor and logs each as a block_place or block_break
 * entry through the runtime. Bucket uses are snapshotted and queued, then compared with the live
 * world by the end-of-tick handler that register() installs, for up to five ticks. Confirmed
 * placements seed ActiveFluidSource entries keyed by world and position. logFluidSpread and
 * blockFormActor credit later flow and formed blocks to those entries until they expire, and
 * credited flow adds its positions to them. RECENT_LOGS drops a repeated identical log within one
 * second, and cleanup prunes both maps on every tick.
 */
package net.coreprotect.event;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.coreprotect.config.CoreProtectConfig;
import net.coreprotect.consumer.LogEntry;
import net.coreprotect.database.BlockPlacementCache;
import net.coreprotect.services.CoreProtectRuntime;
import net.coreprotect.util.DuplicateSuppression;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_1657;
import net.minecraft.class_1755;
import net.minecraft.class_1799;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3610;
import net.minecraft.class_3611;
import net.minecraft.class_3612;
import net.minecraft.class_3965;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;

public final class FabricLiquidEvents {

    /**
     * A radius of 1 gives a 3x3x3 cube. directCandidates joins one around the hit position and one
     * around its face neighbour; the two overlap by 18 positions, so 36 distinct positions are
     * checked.
     */
    private static final int DIRECT_RADIUS = 1;
    /**
     * A radius of 6 makes 13 positions per axis, so 2197 block states are snapshotted for each
     * bucket use.
     */
    private static final int EXISTING_SCAN_RADIUS = 6;
    /**
     * Because the loop tests processed++ < 512, a tick polls at most 512 queued uses.
     */
    private static final int MAX_PENDING_PER_TICK = 512;
    /**
     * Attempts start at 0 and a use is requeued only while attempts + 1 < 5. A use is therefore
     * examined at most five times (attempts 0 to 4) and then dropped.
     */
    private static final int MAX_PENDING_ATTEMPTS = 5;
    /**
     * Expiry is fixed when a source is seeded. Credited spread grows the known set but never moves
     * this deadline.
     */
    private static final long FLOW_ATTRIBUTION_WINDOW_MILLIS = 15_000L;
    private static final long DEDUP_WINDOW_MILLIS = 1_000L;
    /**
     * Filled by captureBucketUse and drained by tick, so it is a concurrent queue.
     */
    private static final Queue<PendingBucketUse> PENDING_BUCKET_USES = new ConcurrentLinkedQueue<>();
    /**
     * Keyed by sourceKey (world|x|y|z). Seeding the same position again replaces the older entry.
     */
    private static final Map<String, ActiveFluidSource> ACTIVE_SOURCES = new ConcurrentHashMap<>();
    /**
     * Maps a logLiquid key to the time of its last logged entry.
     */
    private static final Map<String, Long> RECENT_LOGS = new ConcurrentHashMap<>();

    private FabricLiquidEvents() {
    }

    public static void register() {
        // Without this hook, queued bucket uses are never compared, and expired sources are pruned
        // only when a formed block or a spread is looked up.
        ServerTickEvents.END_SERVER_TICK.register(FabricLiquidEvents::tick);
    }

    public static void captureBucketUse(class_3218 level, class_1657 player, class_1799 stack, class_3965 hitResult) {
        CoreProtectRuntime runtime = FabricEventSupport.runtime();
        CoreProtectConfig config = FabricEventSupport.config(runtime, level);
        if (runtime == null || config == null || !config.bucketLoggingEnabled()) {
            return;
        }
        if (level == null || player == null || stack == null || stack.method_7960() || hitResult == null) {
            return;
        }
        if (!(stack.method_7909() instanceof class_1755 bucket)) {
            return;
        }

        // A bucket whose fluid maps to neither water nor lava gives a null kind. The use is then
        // treated as a removal.
        FluidKind bucketFluid = kindFromFluid(bucket.method_74140());
        boolean removal = bucketFluid == null;
        class_2338 base = hitResult.method_17777();
        if (base == null) {
            return;
        }

        String actor = FabricEventSupport.actor(player);
        // A blacklisted actor never reaches the queue.
        if (FabricEventSupport.isBlacklisted(runtime, actor)) {
            return;
        }

        // Snapshot the surroundings now; the actual change is compared against them on a later tick.
        Map<class_2338, class_2680> directBefore = snapshot(level, directCandidates(base, hitResult.method_17780()));
        // Later used to pre-fill the spread source's known set with fluid of the same kind that
        // was already present.
        Map<class_2338, class_2680> nearbyBefore = snapshot(level, cube(base, EXISTING_SCAN_RADIUS));
        // Attempts start at 0; flushPendingBucketUses raises the count on each retry.
        PENDING_BUCKET_USES.add(new PendingBucketUse(level, actor, FabricEventSupport.worldName(level), bucketFluid, removal, directBefore, nearbyBefore, 0));
    }

    /**
     * Seeds a source whose known set holds only pos. It does nothing unless the actor is non-blank
     * and the state holds water or lava, and it expires 15000 ms after seeding.
     */
    public static void seedSpreadSource(class_3218 level, String actor, class_2338 pos, class_2680 state) {
        FluidKind kind = kindFromState(state);
        if (level == null || actor == null || actor.isBlank() || pos == null || kind == null) {
            return;
        }
        Set<class_2338> known = new HashSet<>();
        class_2338 sourcePos = pos.method_10062();
        known.add(sourcePos);
        ACTIVE_SOURCES.put(sourceKey(FabricEventSupport.worldName(level), pos), new ActiveFluidSource(level, actor, FabricEventSupport.worldName(level), kind, known, System.currentTimeMillis() + FLOW_ATTRIBUTION_WINDOW_MILLIS));
    }

    /**
     * Only runtime presence and the blacklist are checked here. The water is logged as placed by
     * the actor, then seeded so that flow out of the broken position is credited to them.
     */
    public static void logWaterloggedBlockBreak(class_3218 level, String actor, class_2338 pos) {
        CoreProtectRuntime runtime = FabricEventSupport.runtime();
        if (runtime == null || level == null || actor == null || actor.isBlank() || pos == null || FabricEventSupport.isBlacklisted(runtime, actor)) {
            return;
        }
        class_2680 water = class_2246.field_10382.method_9564();
        String world = FabricEventSupport.worldName(level);
        logLiquid(runtime, actor, "block_place", world, pos, water);
        // Water is given as the state, so the fluid kind for the new source is taken from
        // class_2246.field_10382.
        seedSpreadSource(level, actor, pos, water);
    }

    /**
     * Returns the player to credit for obsidian, cobblestone or concrete formed by fluid contact,
     * or null. The block placement cache for the four horizontal neighbours is checked first, then
     * live spread sources.
     */
    public static String blockFormActor(class_3218 level, class_2338 pos, class_2680 before, class_2680 after) {
        CoreProtectRuntime runtime = FabricEventSupport.runtime();
        CoreProtectConfig config = FabricEventSupport.config(runtime, level);
        if (runtime == null || config == null || !config.liquidTrackingEnabled() || level == null || pos == null) {
            return null;
        }
        if (!isLiquidTrackedForm(before, after)) {
            return null;
        }
        String world = FabricEventSupport.worldName(level);
        int worldId = FabricEventSupport.worldId(runtime, world);
        // A non-positive world id skips the placement cache, and only live sources are consulted.
        if (worldId > 0) {
            for (class_2350 direction : class_2350.class_2353.field_11062) {
                class_2338 adjacent = pos.method_10093(direction);
                String placer = BlockPlacementCache.lookupPlacer(worldId, adjacent.method_10263(), adjacent.method_10264(), adjacent.method_10260());
                // A blank placer means nothing is recorded for that neighbour.
                if (placer.isBlank()) {
                    continue;
                }
                String placedType = BlockPlacementCache.lookupPlacedType(worldId, adjacent.method_10263(), adjacent.method_10264(), adjacent.method_10260());
                // The first neighbour in iteration order whose recorded type is water or lava
                // decides the actor.
                if (placedType.endsWith(":water") || placedType.endsWith(":lava")) {
                    return placer;
                }
            }
        }
        // Expired sources are removed before scanning. The loop still checks expiry for entries
        // that lapse during the scan.
        cleanup();
        long now = System.currentTimeMillis();
        for (ActiveFluidSource source : ACTIVE_SOURCES.values()) {
            if (source == null || source.expiresAtMillis() < now || !source.world().equals(world)) {
                continue;
            }
            // When several sources match, the first one met in map iteration order wins.
            if (sourceTouches(source, pos)) {
                return source.actor();
            }
        }
        return null;
    }

    public static void logDispenserLiquidChange(class_3218 level, class_2338 pos, class_2680 before, class_2680 after) {
        CoreProtectRuntime runtime = FabricEventSupport.runtime();
        CoreProtectConfig config = FabricEventSupport.config(runtime, level);
        // Equal before and after states log nothing.
        if (runtime == null || config == null || !config.bucketLoggingEnabled() || level == null || pos == null || before == null || after == null || before.equals(after)) {
            return;
        }
        String world = FabricEventSupport.worldName(level);
        FluidKind beforeKind = kindFromState(before);
        FluidKind afterKind = kindFromState(after);
        if (beforeKind == null && afterKind == null) {
            return;
        }
        // Flow logging must be enabled for every fluid kind involved. The after kind is checked
        // only when it differs from the before kind.
        if (beforeKind != null && !flowLoggingEnabled(config, beforeKind)) {
            return;
        }
        if (afterKind != null && afterKind != beforeKind && !flowLoggingEnabled(config, afterKind)) {
            return;
        }
        if (config.duplicateSuppressionEnabled()
                && DuplicateSuppression.shouldSuppressDispenserLiquid(world, pos, blockType(before), blockType(after))) {
            return;
        }

        // Examples: water to air logs one break, air to water logs one place, water to lava logs a
        // break then a place. A change within the same kind logs nothing.
        if (beforeKind != null && (afterKind == null || afterKind != beforeKind)) {
            logLiquid(runtime, "#dispenser", "block_break", world, pos, before);
        }
        if (afterKind != null && (beforeKind == null || beforeKind != afterKind)) {
            logLiquid(runtime, "#dispenser", "block_place", world, pos, after);
            // Only a placed state whose fluid reports method_15771 seeds a spread source credited
            // to "#dispenser".
            if (after.method_26227().method_15771()) {
                seedSpreadSource(level, "#dispenser", pos, after);
            }
        }
    }

    private static void tick(MinecraftServer server) {
        if (server == null) {
            return;
        }
        flushPendingBucketUses();
        cleanup();
    }

    private static void flushPendingBucketUses() {
        int processed = 0;
        List<PendingBucketUse> retry = new ArrayList<>();
        // The counter rises even on the poll that finds the queue empty, but the loop stops there
        // anyway.
        while (processed++ < MAX_PENDING_PER_TICK) {
            PendingBucketUse pending = PENDING_BUCKET_USES.poll();
            if (pending == null) {
                break;
            }
            boolean consumed = processPendingBucketUse(pending);
            // Uses that are still unconsumed on their fifth attempt are dropped without logging.
            if (!consumed && pending.attempts() + 1 < MAX_PENDING_ATTEMPTS) {
                retry.add(pending.withAttempt(pending.attempts() + 1));
            }
        }
        // Retries are added back only after the loop, so a use is never polled twice in one tick.
        PENDING_BUCKET_USES.addAll(retry);
    }

    // Returns false when no change was seen yet, so the use is retried on a later tick.
    private static boolean processPendingBucketUse(PendingBucketUse pending) {
        CoreProtectRuntime runtime = FabricEventSupport.runtime();
        CoreProtectConfig config = FabricEventSupport.config(runtime, pending.world());
        if (runtime == null || config == null || !config.bucketLoggingEnabled()) {
            // Returning true drops the use instead of retrying it while logging is off.
            return true;
        }
        if (FabricEventSupport.isBlacklisted(runtime, pending.actor())) {
            return true;
        }

        boolean changed = false;
        // Every direct position is compared, and any matching change there counts, whatever caused
        // it. One pass can log several positions.
        for (Map.Entry<class_2338, class_2680> entry : pending.directBefore().entrySet()) {
            class_2338 pos = entry.getKey();
            class_2680 before = entry.getValue();
            class_2680 after = pending.level().method_8320(pos);
            FluidKind beforeKind = kindFromState(before);
            FluidKind afterKind = kindFromState(after);

            // One fluid replaced by the bucket's fluid, for example water to lava with a lava
            // bucket, logs a break of the old state and a place of the new one.
            if (beforeKind != null && afterKind != null && beforeKind != afterKind && pending.bucketFluid() == afterKind) {
                logLiquid(runtime, pending.actor(), "block_break", pending.world(), pos, before);
                logLiquid(runtime, pending.actor(), "block_place", pending.world(), pos, after);
                if (after.method_26227().method_15771()) {
                    seedSpreadSource(pending.level(), pending.actor(), pos, after, pending.nearbyBefore());
                }
                changed = true;
            } else if (beforeKind == null && afterKind != null && (pending.bucketFluid() == null || pending.bucketFluid() == afterKind)) {
                logLiquid(runtime, pending.actor(), "block_place", pending.world(), pos, after);
                if (after.method_26227().method_15771()) {
                    seedSpreadSource(pending.level(), pending.actor(), pos, after, pending.nearbyBefore());
                }
                changed = true;
            } else if (beforeKind != null && (afterKind == null || afterKind != beforeKind) && (pending.removal() || pending.bucketFluid() == null)) {
                logLiquid(runtime, pending.actor(), "block_break", pending.world(), pos, before);
                ACTIVE_SOURCES.remove(sourceKey(pending.world(), pos));
                changed = true;
            }
        }
        // False makes flushPendingBucketUses requeue the use.
        return changed;
    }

    /**
     * Unlike the public overload, this one also marks every same-kind position from the 13x13x13
     * snapshot as known. Flow leaving a pool that the new fluid touches is then credited to the
     * same actor.
     */
    private static void seedSpreadSource(class_3218 level, String actor, class_2338 pos, class_2680 state, Map<class_2338, class_2680> nearbyBefore) {
        FluidKind kind = kindFromState(state);
        if (kind == null) {
            return;
        }
        Set<class_2338> known = new HashSet<>();
        if (nearbyBefore != null) {
            for (Map.Entry<class_2338, class_2680> entry : nearbyBefore.entrySet()) {
                if (kindFromState(entry.getValue()) == kind) {
                    known.add(entry.getKey().method_10062());
                }
            }
        }
        class_2338 sourcePos = pos.method_10062();
        known.add(sourcePos);
        ACTIVE_SOURCES.put(sourceKey(FabricEventSupport.worldName(level), pos), new ActiveFluidSource(level, actor, FabricEventSupport.worldName(level), kind, known, System.currentTimeMillis() + FLOW_ATTRIBUTION_WINDOW_MILLIS));
    }

    public static void logFluidSpread(class_3218 level, class_2338 sourcePos, class_2338 targetPos, class_2680 before, class_2680 after) {
        CoreProtectRuntime runtime = FabricEventSupport.runtime();
        CoreProtectConfig config = FabricEventSupport.config(runtime, level);
        FluidKind kind = kindFromState(after);
        // kindFromState tolerates null, so it can run before the null checks.
        if (runtime == null || config == null || level == null || sourcePos == null || targetPos == null || before == null || after == null || before.equals(after) || kind == null) {
            return;
        }
        if (!flowLoggingEnabled(config, kind)) {
            return;
        }

        long now = System.currentTimeMillis();
        String world = FabricEventSupport.worldName(level);
        ActiveFluidSource source = findActiveSource(world, kind, sourcePos, targetPos, now);
        // Without a matching source, or with liquid tracking off, flow is credited to "#water" or
        // "#lava".
        String actor = source == null ? defaultFlowActor(kind) : flowActor(config, source);
        if (FabricEventSupport.isBlacklisted(runtime, actor)) {
            return;
        }
        // A blacklisted actor has already returned above, so only credited flow extends the
        // source.
        if (source != null) {
            // Both ends are added, so a chain of spread steps stays attributable until the fixed
            // expiry.
            source.known().add(sourcePos.method_10062());
            source.known().add(targetPos.method_10062());
        }
        if (config.duplicateSuppressionEnabled()
                && DuplicateSuppression.shouldSuppressFlow(world, sourcePos, targetPos, actor, fluidType(after), fluidData(after), replacedSignature(before))) {
            return;
        }

        // Enabled block-break logging records a replaced state that is not method_26215 and holds
        // no fluid, under the same actor, before the place entry.
        if (config.blockBreakEnabled() && isFlowReplacementBreak(before)) {
            logFlowReplacementBreak(runtime, actor, world, targetPos, before);
        }
        logLiquid(runtime, actor, "block_place", world, targetPos, after);
    }

    /**
     * Stale or empty entries are removed while iterating. The two-argument remove leaves a key
     * alone if it has been reseeded with a new source meanwhile.
     */
    private static ActiveFluidSource findActiveSource(String world, FluidKind kind, class_2338 sourcePos, class_2338 targetPos, long now) {
        for (Map.Entry<String, ActiveFluidSource> activeEntry : ACTIVE_SOURCES.entrySet()) {
            ActiveFluidSource source = activeEntry.getValue();
            if (source == null || source.expiresAtMillis() < now || source.known().isEmpty()) {
                ACTIVE_SOURCES.remove(activeEntry.getKey(), source);
                continue;
            }
            if (!source.world().equals(world) || source.kind() != kind) {
                continue;
            }
            // A match needs the flow's origin already known, or the target or one of its
            // neighbours known.
            if (source.known().contains(sourcePos) || sourceTouches(source, targetPos)) {
                return source;
            }
        }
        return null;
    }

    private static void logLiquid(CoreProtectRuntime runtime, String actor, String action, String world, class_2338 pos, class_2680 state) {
        if (runtime == null || actor == null || world == null || pos == null || state == null) {
            return;
        }
        // Identical actor, world, position, action and fluid type form one dedup key.
        String key = actor + "|" + world + "|" + pos.method_10263() + "|" + pos.method_10264() + "|" + pos.method_10260() + "|" + action + "|" + fluidType(state);
        long now = System.currentTimeMillis();
        Long previous = RECENT_LOGS.get(key);
        // Example: entries at 0, 400, 800 and 1200 ms log only at 0 and 1200, because suppressed
        // repeats do not refresh the stored time. A clock that moves backwards makes the
        // difference negative, and the entry is logged.
        if (previous != null && now - previous >= 0L && now - previous < DEDUP_WINDOW_MILLIS) {
            return;
        }
        RECENT_LOGS.put(key, now);
        runtime.log(new LogEntry(now, actor, action, world, pos.method_10263(), pos.method_10264(), pos.method_10260(), fluidData(state)));
    }

    private static void logFlowReplacementBreak(CoreProtectRuntime runtime, String actor, String world, class_2338 pos, class_2680 state) {
        if (runtime == null || actor == null || world == null || pos == null || state == null) {
            return;
        }
        // Written directly with block data, bypassing RECENT_LOGS deduplication.
        runtime.log(new LogEntry(System.currentTimeMillis(), actor, "block_break", world, pos.method_10263(), pos.method_10264(), pos.method_10260(), FabricEventSupport.blockData(state)));
    }

    private static boolean flowLoggingEnabled(CoreProtectConfig config, FluidKind kind) {
        if (config == null || kind == null) {
            return false;
        }
        // Any kind other than WATER falls under the lava setting.
        return kind == FluidKind.WATER ? config.waterFlowEnabled() : config.lavaFlowEnabled();
    }

    private static String flowActor(CoreProtectConfig config, ActiveFluidSource source) {
        if (config.liquidTrackingEnabled()) {
            return source.actor();
        }
        return defaultFlowActor(source.kind());
    }

    private static String defaultFlowActor(FluidKind kind) {
        return kind == FluidKind.WATER ? "#water" : "#lava";
    }

    /**
     * Describes what flow replaced for the suppression key: "-" for null or method_26215 states,
     * otherwise type:data.
     */
    private static String replacedSignature(class_2680 before) {
        if (before == null || before.method_26215()) {
            return "-";
        }
        return blockType(before) + ":" + FabricEventSupport.blockData(before);
    }

    private static boolean isFlowReplacementBreak(class_2680 state) {
        return state != null && !state.method_26215() && kindFromState(state) == null;
    }

    private static Map<class_2338, class_2680> snapshot(class_3218 level, List<class_2338> positions) {
        // Insertion order follows the x, y, z loops of addCube, which fixes the order
        // processPendingBucketUse visits positions.
        Map<class_2338, class_2680> out = new LinkedHashMap<>();
        for (class_2338 pos : positions) {
            out.put(pos.method_10062(), level.method_8320(pos));
        }
        return out;
    }

    private static List<class_2338> directCandidates(class_2338 base, class_2350 face) {
        // Using map keys removes the positions the two cubes share. A null face yields only the 27
        // positions around base.
        Map<class_2338, class_2338> positions = new LinkedHashMap<>();
        addCube(positions, base, DIRECT_RADIUS);
        if (face != null) {
            addCube(positions, base.method_10093(face), DIRECT_RADIUS);
        }
        return new ArrayList<>(positions.keySet());
    }

    private static List<class_2338> cube(class_2338 center, int radius) {
        Map<class_2338, class_2338> positions = new LinkedHashMap<>();
        addCube(positions, center, radius);
        return new ArrayList<>(positions.keySet());
    }

    private static void addCube(Map<class_2338, class_2338> positions, class_2338 center, int radius) {
        // Covers 2 * radius + 1 positions per axis, inclusive at both ends.
        for (int x = center.method_10263() - radius; x <= center.method_10263() + radius; x++) {
            for (int y = center.method_10264() - radius; y <= center.method_10264() + radius; y++) {
                for (int z = center.method_10260() - radius; z <= center.method_10260() + radius; z++) {
                    class_2338 pos = new class_2338(x, y, z);
                    positions.put(pos, pos);
                }
            }
        }
    }

    private static FluidKind kindFromState(class_2680 state) {
        if (state == null) {
            return null;
        }
        return kindFromFluid(state.method_26227().method_15772());
    }

    private static FluidKind kindFromFluid(class_3611 fluid) {
        // Null and class_3612.field_15906 map to no kind before any registry lookup.
        if (fluid == null || fluid == class_3612.field_15906) {
            return null;
        }
        class_2960 id = class_7923.field_41173.method_10221(fluid);
        // Matching on the id suffix accepts water and lava ids from any namespace, including their
        // flowing variants. A missing id matches neither suffix.
        String key = id == null ? "" : id.toString();
        if (key.endsWith(":water") || key.endsWith(":flowing_water")) {
            return FluidKind.WATER;
        }
        if (key.endsWith(":lava") || key.endsWith(":flowing_lava")) {
            return FluidKind.LAVA;
        }
        return null;
    }

    private static String fluidData(class_2680 state) {
        class_3610 fluidState = state.method_26227();
        class_2680 legacy = fluidState.method_15759();
        // Starts from the block data of the fluid's method_15759 state. fluid_level and source are
        // appended unless the fluid state reports method_15769.
        String data = FabricEventSupport.blockData(legacy);
        if (!fluidState.method_15769()) {
            data += " fluid_level=" + fluidState.method_15761();
            data += " source=" + fluidState.method_15771();
        }
        return data;
    }

    private static String fluidType(class_2680 state) {
        class_3610 fluidState = state.method_26227();
        if (fluidState == null || fluidState.method_15769()) {
            return "unknown";
        }
        // The type is the registry id of the block behind the fluid state, or "unknown" when there
        // is no fluid or no id.
        class_2960 id = class_7923.field_41175.method_10221(fluidState.method_15759().method_26204());
        return id == null ? "unknown" : id.toString();
    }

    private static String blockType(class_2680 state) {
        class_2960 id = state == null || state.method_26204() == null ? null : class_7923.field_41175.method_10221(state.method_26204());
        return id == null ? "unknown" : id.toString();
    }

    private static boolean isLiquidTrackedForm(class_2680 before, class_2680 after) {
        String afterType = blockType(after);
        // Suffix matching with ":" accepts "minecraft:cobblestone" but not
        // "minecraft:mossy_cobblestone".
        if (afterType.endsWith(":obsidian") || afterType.endsWith(":cobblestone")) {
            return true;
        }
        String beforeType = blockType(before);
        // Concrete counts when powder was replaced or when any *_concrete block results; a null
        // before state reads as "unknown".
        return beforeType.endsWith("_concrete_powder") || afterType.endsWith("_concrete");
    }

    private static boolean sourceTouches(ActiveFluidSource source, class_2338 pos) {
        if (source.known().contains(pos)) {
            return true;
        }
        // Checks every class_2350 value, so a position adjoining known fluid in any direction
        // matches.
        for (class_2350 direction : class_2350.values()) {
            if (source.known().contains(pos.method_10093(direction))) {
                return true;
            }
        }
        return false;
    }

    private static String sourceKey(String world, class_2338 pos) {
        // A null world becomes "unknown", giving the same world|x|y|z format.
        return Objects.requireNonNullElse(world, "unknown") + "|" + pos.method_10263() + "|" + pos.method_10264() + "|" + pos.method_10260();
    }

    private static void cleanup() {
        long now = System.currentTimeMillis();
        // Sources are pruned only once strictly past their expiry.
        ACTIVE_SOURCES.entrySet().removeIf(entry -> entry.getValue() == null || entry.getValue().expiresAtMillis() < now);
        // Entries older than 1000 ms go. One at exactly 1000 ms stays, though logLiquid no longer
        // suppresses with it.
        RECENT_LOGS.entrySet().removeIf(entry -> now - entry.getValue() > DEDUP_WINDOW_MILLIS);
    }

    private enum FluidKind {
        WATER,
        LAVA
    }

    private record PendingBucketUse(
        class_3218 level,
        String actor,
        String world,
        FluidKind bucketFluid,
        boolean removal,
        Map<class_2338, class_2680> directBefore,
        Map<class_2338, class_2680> nearbyBefore,
        int attempts
    ) {
        /**
         * Shares the same snapshot maps; only the attempt count changes.
         */
        PendingBucketUse withAttempt(int nextAttempt) {
            return new PendingBucketUse(level, actor, world, bucketFluid, removal, directBefore, nearbyBefore, nextAttempt);
        }
    }

    /**
     * known is a mutable set that logFluidSpread extends in place, while expiresAtMillis stays
     * fixed.
     */
    private record ActiveFluidSource(class_3218 level, String actor, String world, FluidKind kind, Set<class_2338> known, long expiresAtMillis) {
    }
}
