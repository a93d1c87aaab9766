/*
 * Records environmental and entity-driven block changes (explosions, falling blocks, pistons,
 * fire, growth, leaf decay, TNT priming and entity edits) as block_break and block_place LogEntry
 * records through runtime.log. Each change is gated by its CoreProtectConfig switch and the actor
 * blacklist. Several changes are logged in two steps. A seed or capture call stores who caused
 * something in one of the static concurrent maps, and a later log call consumes that entry to name
 * the actor instead of a '#'-prefixed tag. Gravity and fire-ignite entries expire by timestamp and
 * are purged lazily whenever those maps are touched, and the chunk generation times recorded by
 * register() feed the populated-chunk filter. Snapshot methods copy block states before a change
 * so the matching log methods can diff them against the level afterwards.
 */
package net.coreprotect.event;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import net.coreprotect.config.CoreProtectConfig;
import net.coreprotect.consumer.LogEntry;
import net.coreprotect.database.BlockLookup;
import net.coreprotect.database.BlockPlacementCache;
import net.coreprotect.platform.FabricWorlds;
import net.coreprotect.services.CoreProtectRuntime;
import net.coreprotect.util.DuplicateSuppression;
import net.coreprotect.util.FabricDoubleBlockSupport;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerChunkEvents;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1508;
import net.minecraft.class_1510;
import net.minecraft.class_1528;
import net.minecraft.class_1541;
import net.minecraft.class_1548;
import net.minecraft.class_1571;
import net.minecraft.class_1657;
import net.minecraft.class_1676;
import net.minecraft.class_1687;
import net.minecraft.class_1701;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2346;
import net.minecraft.class_2350;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3726;
import net.minecraft.class_3855;
import net.minecraft.class_7923;

/**
 * Holds only static members, so an entry seeded by one event hook is visible to the log call made
 * later by another hook.
 */
public final class FabricEnvironmentalEvents {

    /**
     * Half-width of the cube scanned around a fire update; a value of 1 gives a 3×3×3 cube of 27
     * positions with the centre included.
     */
    private static final int FIRE_SCAN_RADIUS = 1;
    /**
     * Gravity attributions and falling-block origins older than 30 000 ms are dropped, so a block
     * that falls for longer than that is logged as #gravity.
     */
    private static final long GRAVITY_CACHE_TTL_MILLIS = 30000L;
    /**
     * Pending player fire ignitions expire after 5 000 ms; fire that appears later at that spot is
     * credited to #fire.
     */
    private static final long FIRE_IGNITE_TTL_MILLIS = 5000L;
    /**
     * Window after chunk generation during which #water placements are suppressed.
     */
    private static final long POPULATED_WATER_SUPPRESSION_MILLIS = 60000L;
    /**
     * Window for #lava and #vine placements, and also the age after which a chunk's generation
     * time is removed from POPULATED_CHUNKS.
     */
    private static final long POPULATED_CHUNK_TTL_MILLIS = 240000L;
    /**
     * Keyed by locationKey (world|x|y|z); each value holds the credited actor and the block type
     * the position had when it was seeded.
     */
    private static final ConcurrentMap<String, GravityAttribution> GRAVITY_ATTRIBUTIONS = new ConcurrentHashMap<>();
    /**
     * Keyed by the falling entity's UUID; each value holds the world and position it started from,
     * and is consumed once when the block lands.
     */
    private static final ConcurrentMap<UUID, FallingBlockOrigin> FALLING_BLOCK_ORIGINS = new ConcurrentHashMap<>();
    /**
     * Keyed by fireIgniteKey; holds the actor expected to have lit fire at that position, and is
     * removed when the fire is logged.
     */
    private static final ConcurrentMap<String, PendingFireIgnite> PENDING_FIRE_IGNITES = new ConcurrentHashMap<>();
    /**
     * Keyed by tntPrimeKey; entries are removed only by logCapturedTntPrime or
     * clearCapturedTntPrime, with no timestamp-based expiry.
     */
    private static final ConcurrentMap<String, PendingTntPrime> PENDING_TNT_PRIMES = new ConcurrentHashMap<>();
    /**
     * Maps a chunk key to its generation time in milliseconds; written by register() and read and
     * pruned by shouldSuppressPopulatedChunkPlace.
     */
    private static final ConcurrentMap<String, Long> POPULATED_CHUNKS = new ConcurrentHashMap<>();

    private FabricEnvironmentalEvents() {
    }

    /**
     * Needs to run during startup, because it is the only writer to POPULATED_CHUNKS; without it
     * no populated-chunk suppression can happen.
     */
    public static void register() {
        ServerChunkEvents.CHUNK_GENERATE.register((level, chunk) -> {
            if (level == null || chunk == null) {
                return;
            }

            // The key uses the chunk's own coordinates, while the reader shifts block coordinates
            // right by 4, so both must yield the same chunk numbers for lookups to hit: block x 37
            // gives chunk 2, and block x -1 gives chunk -1.
            POPULATED_CHUNKS.put(chunkKey(FabricEventSupport.worldName(level), FabricWorlds.chunkX(chunk.method_12004()), FabricWorlds.chunkZ(chunk.method_12004())), System.currentTimeMillis());
        });
    }

    /**
     * Overload with no centre state, so the bed and respawn-anchor checks in explosionActor cannot
     * apply.
     */
    public static void logExplosionBreaks(class_3218 level, class_1297 source, List<class_2338> positions) {
        logExplosionBreaks(level, source, positions, null);
    }

    /**
     * Resolves one actor for the whole blast and collects the non-empty states at the given
     * positions. It optionally adds attached neighbours, then logs each block after double-block
     * normalisation. Container and sign contents are logged before each block_break, and every
     * entry shares one timestamp.
     */
    public static void logExplosionBreaks(class_3218 level, class_1297 source, List<class_2338> positions, class_2680 centerState) {
        CoreProtectRuntime runtime = FabricEventSupport.runtime();
        CoreProtectConfig config = FabricEventSupport.config(runtime, level);
        if (runtime == null || config == null || !config.explosionsEnabled() || level == null || positions == null || positions.isEmpty()) {
            return;
        }

        String actor = explosionActor(source, centerState);
        // Dragon and wither blasts also count as entity changes, so they need that switch in
        // addition to the explosions switch.
        if (requiresEntityChange(actor) && !config.entityChangeEnabled()) {
            return;
        }
        if (FabricEventSupport.isBlacklisted(runtime, actor)) {
            return;
        }

        // The LinkedHashMap keeps the blast's order and drops positions that are listed twice;
        // keys are the method_10062 results that expandExplosionBlocks later tests with
        // containsKey.
        LinkedHashMap<class_2338, class_2680> blockMap = new LinkedHashMap<>();
        for (class_2338 pos : positions) {
            if (pos == null) {
                continue;
            }
            class_2680 state = level.method_8320(pos);
            // Positions whose state is null or reports method_26215 are not logged.
            if (state != null && !state.method_26215()) {
                blockMap.put(pos.method_10062(), state);
            }
        }

        // Attached blocks next to the blast are added only when natural breaks are logged.
        if (config.naturalBreakEnabled()) {
            expandExplosionBlocks(level, blockMap);
        }

        String world = FabricEventSupport.worldName(level);
        long now = System.currentTimeMillis();
        for (Map.Entry<class_2338, class_2680> entry : blockMap.entrySet()) {
            class_2338 pos = entry.getKey();
            class_2680 state = entry.getValue();
            // normalizeBreakTarget may return a different position or state than the map entry;
            // null or method_26215 results are skipped.
            FabricDoubleBlockSupport.BlockTarget target = FabricDoubleBlockSupport.normalizeBreakTarget(level, pos, state);
            if (target == null || target.pos() == null || target.state() == null || target.state().method_26215()) {
                continue;
            }

            // Container contents and sign text at the target are logged before the block_break
            // entry for the same position.
            FabricContainerEvents.logContainerBreak(level, actor, target.pos(), target.state(), level.method_8321(target.pos()));
            FabricSignEvents.logBreakAt(level, actor, target.pos());
            runtime.log(new LogEntry(
                now,
                actor,
                "block_break",
                world,
                target.pos().method_10263(),
                target.pos().method_10264(),
                target.pos().method_10260(),
                FabricEventSupport.blockData(target.state(), level.method_8321(target.pos()))
            ));
        }
    }

    /**
     * Wind charges are checked first. Every other source goes through explosionActor with no
     * centre state, so #bed and #respawn_anchor are never returned here.
     */
    public static String explosionActorFor(class_1297 source) {
        String windChargeActor = windChargeActor(source);
        return windChargeActor != null ? windChargeActor : explosionActor(source, null);
    }

    private static String windChargeActor(class_1297 source) {
        if (source == null) {
            return null;
        }
        String type = entityType(source);
        // Order matters here. A breeze charge's id also contains wind_charge, so testing the plain
        // string first would report #windcharge for it.
        if (type.contains("breeze_wind_charge")) {
            return "#breezewindcharge";
        }
        if (type.contains("wind_charge")) {
            return "#windcharge";
        }
        return null;
    }

    /**
     * Credits a gravity block at one position to an actor, so a later fall from there is logged
     * under that name; blank actors and states that are not class_2346 are ignored.
     */
    public static void seedGravityAttribution(class_3218 level, class_2338 pos, class_2680 state, String actor) {
        if (level == null || pos == null || state == null || state.method_26215() || actor == null || actor.isBlank()) {
            return;
        }

        if (!isGravityBlock(state)) {
            return;
        }

        // Expired entries are purged on each write and each read rather than by a timer.
        cleanupGravityCaches();
        GRAVITY_ATTRIBUTIONS.put(locationKey(FabricEventSupport.worldName(level), pos), new GravityAttribution(actor, blockType(state), System.currentTimeMillis()));
    }

    /**
     * Walks upward from startPos and records each consecutive gravity block, so a whole stack that
     * falls after its base changes is credited to the actor.
     */
    public static void seedGravityColumnAttribution(class_3218 level, class_2338 startPos, String actor) {
        CoreProtectRuntime runtime = FabricEventSupport.runtime();
        CoreProtectConfig config = FabricEventSupport.config(runtime, level);
        if (runtime == null || config == null || !config.blockMovementEnabled() || level == null || startPos == null || actor == null || actor.isBlank()) {
            return;
        }

        cleanupGravityCaches();
        long now = System.currentTimeMillis();
        class_2338 pos = startPos.method_10062();
        // Stops at the level's method_31600 bound or at the first empty or non-gravity block. For
        // example, sand at y 60 and 61 with stone at y 62 seeds two entries.
        while (pos.method_10264() < level.method_31600()) {
            class_2680 state = level.method_8320(pos);
            if (state == null || state.method_26215() || !isGravityBlock(state)) {
                break;
            }
            // Every entry in the column gets the same timestamp, so they expire together.
            GRAVITY_ATTRIBUTIONS.put(locationKey(FabricEventSupport.worldName(level), pos), new GravityAttribution(actor, blockType(state), now));
            pos = pos.method_10084();
        }
    }

    /**
     * Remembers where a falling entity started, so logFallingBlockPlace can look up the gravity
     * attribution at that origin; a second capture for the same UUID overwrites the first.
     */
    public static void captureFallingBlockSpawn(class_3218 level, class_2338 pos, class_2680 state, UUID entityUuid) {
        if (level == null || pos == null || state == null || state.method_26215() || entityUuid == null) {
            return;
        }

        cleanupGravityCaches();
        FALLING_BLOCK_ORIGINS.put(entityUuid, new FallingBlockOrigin(FabricEventSupport.worldName(level), pos.method_10062(), System.currentTimeMillis()));
    }

    /**
     * Needs both the block-movement and block-break switches. The actor is an attribution at this
     * position whose type matches state, or #gravity if there is none.
     */
    public static void logFallingBlockBreak(class_3218 level, class_2338 pos, class_2680 state) {
        CoreProtectRuntime runtime = FabricEventSupport.runtime();
        CoreProtectConfig config = FabricEventSupport.config(runtime, level);
        if (runtime == null || config == null || !config.blockMovementEnabled() || !config.blockBreakEnabled() || level == null || pos == null || state == null || state.method_26215()) {
            return;
        }

        logBlock(runtime, gravityActor(level, pos, state), "block_break", level, pos, state);
    }

    public static void logFallingBlockPlace(class_3218 level, class_2338 pos, class_2680 state) {
        logFallingBlockPlace(level, pos, state, null);
    }

    /**
     * The origin entry is removed here, so a second landing report for the same UUID falls back to
     * #gravity.
     */
    public static void logFallingBlockPlace(class_3218 level, class_2338 pos, class_2680 state, UUID entityUuid) {
        CoreProtectRuntime runtime = FabricEventSupport.runtime();
        CoreProtectConfig config = FabricEventSupport.config(runtime, level);
        if (runtime == null || config == null || !config.blockMovementEnabled() || !config.blockPlaceEnabled() || level == null || pos == null || state == null || state.method_26215()) {
            return;
        }

        String actor = "#gravity";
        FallingBlockOrigin origin = entityUuid == null ? null : FALLING_BLOCK_ORIGINS.remove(entityUuid);
        if (origin != null) {
            // The attribution is read at the start position but matched against the landed state's
            // type; if the types differ, the actor stays #gravity.
            GravityAttribution attribution = gravityAttribution(origin.world(), origin.pos(), state);
            if (attribution != null) {
                actor = attribution.actor();
            }
        }
        logBlock(runtime, actor, "block_place", level, pos, state);
    }

    /**
     * Logs each moved block as a break at its source and, unless it was destroyed or has no
     * destination, as a place at its target. All entries are logged under #piston with one
     * timestamp.
     */
    public static void logPistonMoves(class_3218 level, PistonMoveBatch batch) {
        CoreProtectRuntime runtime = FabricEventSupport.runtime();
        CoreProtectConfig config = FabricEventSupport.config(runtime, level);
        // A null batch is treated as having no moves.
        List<PistonMove> moves = batch == null ? List.of() : batch.moves();
        if (runtime == null || config == null || !config.pistonsEnabled() || level == null || moves == null || moves.isEmpty()) {
            return;
        }

        if (FabricEventSupport.isBlacklisted(runtime, "#piston")) {
            return;
        }

        String world = FabricEventSupport.worldName(level);
        // Duplicate suppression inspects the batch's check list, not its moves, and drops the
        // whole batch when it matches.
        if (config.duplicateSuppressionEnabled() && DuplicateSuppression.shouldSuppressPiston(world, pistonEntries(batch.checks()))) {
            return;
        }

        long now = System.currentTimeMillis();
        for (PistonMove move : moves) {
            if (move == null || move.from() == null || move.state() == null || move.state().method_26215()) {
                continue;
            }

            class_2338 from = move.from();
            runtime.log(new LogEntry(now, "#piston", "block_break", world, from.method_10263(), from.method_10264(), from.method_10260(), FabricEventSupport.blockData(move.state())));
            // A destroyed move, or one without a destination, gets only the break entry.
            if (move.to() != null && !move.destroyed()) {
                class_2338 to = move.to();
                runtime.log(new LogEntry(now, "#piston", "block_place", world, to.method_10263(), to.method_10264(), to.method_10260(), FabricEventSupport.blockData(move.state())));
            }
        }
    }

    /**
     * Converts checks to suppression entries and skips any with a null position or state; null or
     * empty input yields an immutable empty list.
     */
    private static List<DuplicateSuppression.PistonEntry> pistonEntries(List<PistonCheck> checks) {
        if (checks == null || checks.isEmpty()) {
            return List.of();
        }

        List<DuplicateSuppression.PistonEntry> entries = new ArrayList<>(checks.size());
        for (PistonCheck check : checks) {
            if (check == null || check.pos() == null || check.state() == null) {
                continue;
            }

            entries.add(new DuplicateSuppression.PistonEntry(check.pos(), FabricEventSupport.blockType(check.state())));
        }
        return entries;
    }

    /**
     * Entity edits are gated only by the entity-change switch, and the caller supplies the actor
     * string.
     */
    public static void logEntityBlockBreak(class_3218 level, String actor, class_2338 pos, class_2680 state) {
        CoreProtectRuntime runtime = FabricEventSupport.runtime();
        CoreProtectConfig config = FabricEventSupport.config(runtime, level);
        if (runtime == null || config == null || !config.entityChangeEnabled() || level == null || actor == null || pos == null || state == null || state.method_26215()) {
            return;
        }

        logBlock(runtime, actor, "block_break", level, pos, state);
    }

    public static void logEntityBlockPlace(class_3218 level, String actor, class_2338 pos, class_2680 state) {
        CoreProtectRuntime runtime = FabricEventSupport.runtime();
        CoreProtectConfig config = FabricEventSupport.config(runtime, level);
        if (runtime == null || config == null || !config.entityChangeEnabled() || level == null || actor == null || pos == null || state == null || state.method_26215()) {
            return;
        }

        logBlock(runtime, actor, "block_place", level, pos, state);
    }

    /**
     * A null or method_26215 after-state is logged as a break of before; anything else is logged
     * as a place of after, without checking that the two differ.
     */
    public static void logEntityBlockChange(class_3218 level, String actor, class_2338 pos, class_2680 before, class_2680 after) {
        if (after == null || after.method_26215()) {
            logEntityBlockBreak(level, actor, pos, before);
        }
        else {
            logEntityBlockPlace(level, actor, pos, after);
        }
    }

    /**
     * Logs a block that formed at pos. The actor is taken, in order, from the liquid-based actor,
     * the placement cache, or the database. If none is found, #unknown is logged, and only when
     * unknown logging is enabled.
     */
    public static void logBlockForm(class_3218 level, class_2338 pos, class_2680 before, class_2680 after) {
        CoreProtectRuntime runtime = FabricEventSupport.runtime();
        CoreProtectConfig config = FabricEventSupport.config(runtime, level);
        // Nothing is logged when the new state is empty or equal to the old state.
        if (runtime == null || config == null || level == null || pos == null || after == null || after.method_26215() || after.equals(before)) {
            return;
        }

        String actor = FabricLiquidEvents.blockFormActor(level, pos, before, after);
        if (actor == null || actor.isBlank()) {
            int worldId = FabricEventSupport.worldId(runtime, FabricEventSupport.worldName(level));
            actor = BlockLookup.whoPlacedCache(FabricEventSupport.worldName(level), pos.method_10263(), pos.method_10264(), pos.method_10260(), worldId);
            // The database lookup runs only when the cache result is blank.
            if (actor.isBlank()) {
                actor = BlockLookup.whoPlaced(runtime, FabricEventSupport.worldName(level), pos.method_10263(), pos.method_10264(), pos.method_10260());
            }
        }

        if (actor == null || actor.isBlank()) {
            if (config.unknownLoggingEnabled()) {
                logBlock(runtime, "#unknown", "block_place", level, pos, after);
            }
            return;
        }
        // This check runs only once an actor is known, because the #unknown path returns before
        // it.
        if (shouldSuppressPopulatedChunkPlace(actor, level, pos)) {
            return;
        }

        logBlock(runtime, actor, "block_place", level, pos, after);
    }

    /**
     * Gated by the leaf-decay switch, and logged as a break under #decay.
     */
    public static void logLeafDecay(class_3218 level, class_2338 pos, class_2680 state) {
        CoreProtectRuntime runtime = FabricEventSupport.runtime();
        CoreProtectConfig config = FabricEventSupport.config(runtime, level);
        if (runtime == null || config == null || !config.leafDecayEnabled() || level == null || pos == null || state == null || state.method_26215()) {
            return;
        }

        logBlock(runtime, "#decay", "block_break", level, pos, state);
    }

    /**
     * Copies the states in a box around center for later diffing: x and z span ±horizontalRadius,
     * and y spans from down below to up above. For example, radius 2, down 1 and up 3 visits 5×5×5
     * = 125 positions, keeping only those where method_24794 is true. Negative sizes give an empty
     * map.
     */
    public static Map<class_2338, class_2680> snapshotBlockArea(class_3218 level, class_2338 center, int horizontalRadius, int down, int up) {
        Map<class_2338, class_2680> snapshot = new LinkedHashMap<>();
        if (level == null || center == null || horizontalRadius < 0 || down < 0 || up < 0) {
            return snapshot;
        }

        for (int x = center.method_10263() - horizontalRadius; x <= center.method_10263() + horizontalRadius; x++) {
            for (int y = center.method_10264() - down; y <= center.method_10264() + up; y++) {
                for (int z = center.method_10260() - horizontalRadius; z <= center.method_10260() + horizontalRadius; z++) {
                    class_2338 pos = new class_2338(x, y, z);
                    if (level.method_24794(pos)) {
                        snapshot.put(pos, level.method_8320(pos));
                    }
                }
            }
        }
        return snapshot;
    }

    /**
     * Expects the map from snapshotBlockArea taken before growth; each position is compared with
     * the level as it stands now.
     */
    public static void logTreeGrowthChanges(class_3218 level, class_2338 origin, Map<class_2338, class_2680> before) {
        logGrowthChanges(level, origin, "#tree", before, GrowthType.TREE);
    }

    public static void logMushroomGrowthChanges(class_3218 level, class_2338 origin, Map<class_2338, class_2680> before) {
        logGrowthChanges(level, origin, "#mushroom", before, GrowthType.MUSHROOM);
    }

    public static void logVineGrowthChange(class_3218 level, class_2338 pos, class_2680 before, class_2680 after) {
        logConfiguredBlockChange(level, "#vine", pos, before, after, GrowthType.VINE);
    }

    /**
     * Amethyst uses the VINE type, so it is gated by the vine-growth switch and subject to spread
     * duplicate suppression.
     */
    public static void logAmethystGrowthChange(class_3218 level, class_2338 pos, class_2680 before, class_2680 after) {
        logConfiguredBlockChange(level, "#amethyst", pos, before, after, GrowthType.VINE);
    }

    public static void logChorusGrowthChange(class_3218 level, class_2338 sourcePos, class_2338 spreadPos, class_2680 spreadBefore, class_2680 spreadAfter) {
        if (level == null || sourcePos == null || spreadPos == null || spreadAfter == null) {
            return;
        }

        class_2680 sourceBefore = level.method_8320(sourcePos);
        logConfiguredBlockChange(level, "#chorus", sourcePos, sourceBefore, level.method_8320(sourcePos), GrowthType.VINE);
        // The spread position is logged from the caller's before and after states under #chorus.
        logConfiguredBlockChange(level, "#chorus", spreadPos, spreadBefore, spreadAfter, GrowthType.VINE);
    }

    public static void logBambooGrowthChange(class_3218 level, class_2338 sourcePos, class_2338 changedPos, class_2680 before, class_2680 after) {
        // Returns before reading config when nothing changed at changedPos.
        if (level == null || sourcePos == null || changedPos == null || after == null || before == null || before.equals(after)) {
            return;
        }

        CoreProtectRuntime runtime = FabricEventSupport.runtime();
        CoreProtectConfig config = FabricEventSupport.config(runtime, level);
        if (runtime == null || config == null || !config.vineGrowthEnabled()) {
            return;
        }

        for (int offset = 2; offset >= 1; offset--) {
            class_2338 below = sourcePos.method_10087(offset);
            if (level.method_24794(below)) {
                class_2680 belowState = level.method_8320(below);
                if (belowState.method_27852(class_2246.field_10211)) {
                    logConfiguredBlockChange(level, "#bamboo", below, belowState, belowState, GrowthType.VINE);
                }
            }
        }
        class_2680 sourceBefore = level.method_8320(sourcePos);
        logConfiguredBlockChange(level, "#bamboo", sourcePos, sourceBefore, level.method_8320(sourcePos), GrowthType.VINE);
        // The changed position is logged from the caller's states under #bamboo, gated by the
        // vine-growth switch.
        logConfiguredBlockChange(level, "#bamboo", changedPos, before, after, GrowthType.VINE);
    }

    /**
     * Sculk spread is credited to #sculk_catalyst and gated by the sculk-spread switch.
     */
    public static void logSculkSpreadChange(class_3218 level, class_2338 pos, class_2680 before, class_2680 after) {
        logConfiguredBlockChange(level, "#sculk_catalyst", pos, before, after, GrowthType.SCULK);
    }

    /**
     * Records an actor as the lighter of fire at pos; actors starting with '#' are skipped. The
     * placement-cache entry written alongside is the kind of record fireIgniteActor searches when
     * TNT is primed nearby.
     */
    public static void seedPlayerFireIgnite(class_3218 level, class_2338 pos, String actor, class_2680 placedState) {
        if (level == null || pos == null || actor == null || actor.isBlank() || placedState == null || actor.startsWith("#")) {
            return;
        }

        cleanupFireIgnites();
        String world = FabricEventSupport.worldName(level);
        PENDING_FIRE_IGNITES.put(fireIgniteKey(world, pos), new PendingFireIgnite(actor, blockType(placedState), System.currentTimeMillis()));
        CoreProtectRuntime runtime = FabricEventSupport.runtime();
        if (runtime != null) {
            FabricEventSupport.recordBlockPlacementCache(runtime, world, pos.method_10263(), pos.method_10264(), pos.method_10260(), actor, placedState);
        }
    }

    /**
     * Stores the state and primer for a prime that is logged later. Only the
     * class_2246.field_10375 block is accepted, and a newer capture at the same position replaces
     * the old one.
     */
    public static void captureTntPrime(class_3218 level, class_2338 pos, class_2680 state, class_1309 primer) {
        if (level == null || pos == null || state == null || !state.method_27852(class_2246.field_10375)) {
            return;
        }

        PENDING_TNT_PRIMES.put(tntPrimeKey(FabricEventSupport.worldName(level), pos), new PendingTntPrime(state, primer));
    }

    public static void logCapturedTntPrime(class_3218 level, class_2338 pos, class_1309 primer) {
        // Removing the entry means each capture is logged at most once.
        PendingTntPrime pending = PENDING_TNT_PRIMES.remove(tntPrimeKey(FabricEventSupport.worldName(level), pos));
        if (pending == null) {
            return;
        }

        // A primer passed now takes precedence over the one captured earlier.
        logTntPrime(level, pos, pending.state(), primer != null ? primer : pending.primer());
    }

    /**
     * Discards a captured prime without logging it.
     */
    public static void clearCapturedTntPrime(class_3218 level, class_2338 pos) {
        if (level == null || pos == null) {
            return;
        }
        PENDING_TNT_PRIMES.remove(tntPrimeKey(FabricEventSupport.worldName(level), pos));
    }

    /**
     * Portal changes have no origin, so the #portal actor is never replaced by a placer lookup.
     */
    public static void logPortalChanges(class_3218 level, Map<class_2338, class_2680> before) {
        logGrowthChanges(level, null, "#portal", before, GrowthType.PORTAL);
    }

    /**
     * Captures the 27 states around center for logFireChanges to diff; unlike snapshotBlockArea,
     * it makes no method_24794 check.
     */
    public static Map<class_2338, class_2680> snapshotFireArea(class_3218 level, class_2338 center) {
        Map<class_2338, class_2680> snapshot = new LinkedHashMap<>();
        if (level == null || center == null) {
            return snapshot;
        }

        for (class_2338 pos : fireScanPositions(center)) {
            snapshot.put(pos.method_10062(), level.method_8320(pos));
        }

        return snapshot;
    }

    /**
     * Diffs each snapshotted position against the level and sorts the change into one of three
     * cases. Fire that disappears is a #fire break. Fire appearing in an empty spot is a place
     * credited to a pending lighter or #fire. A non-fire block turning empty or into fire is a
     * #fire burn. Any other change, such as fire to fire, is ignored.
     */
    public static void logFireChanges(class_3218 level, Map<class_2338, class_2680> before) {
        CoreProtectRuntime runtime = FabricEventSupport.runtime();
        CoreProtectConfig config = FabricEventSupport.config(runtime, level);
        if (runtime == null || config == null || level == null || before == null || before.isEmpty()) {
            return;
        }

        String world = FabricEventSupport.worldName(level);
        long now = System.currentTimeMillis();
        for (Map.Entry<class_2338, class_2680> entry : before.entrySet()) {
            class_2338 pos = entry.getKey();
            class_2680 oldState = entry.getValue();
            class_2680 newState = level.method_8320(pos);
            if (oldState == null || newState == null || oldState.equals(newState)) {
                continue;
            }

            boolean oldFire = isFire(oldState);
            boolean newFire = isFire(newState);
            // Extinguishing counts only when the new state reports method_26215; fire replaced by
            // another block matches no branch.
            if (oldFire && newState.method_26215() && config.fireExtinguishEnabled()) {
                runtime.log(new LogEntry(now, "#fire", "block_break", world, pos.method_10263(), pos.method_10264(), pos.method_10260(), FabricEventSupport.blockData(oldState)));
            }
            else if (!oldFire && oldState.method_26215() && newFire && config.blockIgniteEnabled()) {
                // Ignitions rejected by shouldLogNaturalFireIgnite are dropped entirely.
                if (!shouldLogNaturalFireIgnite(level, pos)) {
                    continue;
                }

                String actor = resolveFireIgniteActor(level, pos);
                class_2680 placedState = resolveIgnitedFireState(level, pos, newState);
                runtime.log(new LogEntry(now, actor, "block_place", world, pos.method_10263(), pos.method_10264(), pos.method_10260(), FabricEventSupport.blockData(placedState)));
                // Only actors without '#' are cached, so a #fire ignition leaves no placement
                // record.
                if (!actor.startsWith("#")) {
                    FabricEventSupport.recordBlockPlacementCache(runtime, world, pos.method_10263(), pos.method_10264(), pos.method_10260(), actor, placedState);
                }
            }
            else if (!oldFire && !oldState.method_26215() && (newState.method_26215() || newFire) && config.blockBurnEnabled()) {
                // The block type that captureTntPrime accepts is skipped here; the TNT prime
                // methods are the ones in this class that log it.
                if (oldState.method_27852(class_2246.field_10375)) {
                    continue;
                }

                runtime.log(new LogEntry(now, "#fire", "block_break", world, pos.method_10263(), pos.method_10264(), pos.method_10260(), FabricEventSupport.blockData(oldState)));
                // Attached neighbours that lose support are handled by FabricAdjacentBreakSupport
                // under #fire; the natural-break switch is passed through and no extra scan is
                // requested.
                FabricAdjacentBreakSupport.processAdjacentBreaks(level, pos, oldState, "#fire", null, config.naturalBreakEnabled(), FabricAdjacentBreakSupport.SCAN_NONE);
            }
        }
    }

    /**
     * Shared by tree, mushroom and portal logging. It diffs the before map against the level,
     * logging breaks for blocks that became empty and places for every other change.
     */
    private static void logGrowthChanges(class_3218 level, class_2338 origin, String actor, Map<class_2338, class_2680> before, GrowthType type) {
        CoreProtectRuntime runtime = FabricEventSupport.runtime();
        CoreProtectConfig config = FabricEventSupport.config(runtime, level);
        if (runtime == null || config == null || level == null || actor == null || before == null || before.isEmpty() || !growthEnabled(config, type)) {
            return;
        }
        if (type == GrowthType.TREE || type == GrowthType.MUSHROOM) {
            // Trees and mushrooms are credited to whoever placed the block at origin, falling back
            // to the fixed tag.
            actor = resolveStructureGrowthActor(runtime, level, origin, actor);
        }
        // The blacklist check runs after resolution, so it applies to a resolved player name as
        // well as to the tag.
        if (FabricEventSupport.isBlacklisted(runtime, actor)) {
            return;
        }

        String world = FabricEventSupport.worldName(level);
        long now = System.currentTimeMillis();
        for (Map.Entry<class_2338, class_2680> entry : before.entrySet()) {
            class_2338 pos = entry.getKey();
            class_2680 oldState = entry.getValue();
            class_2680 newState = level.method_8320(pos);
            if (oldState == null || newState == null || oldState.equals(newState)) {
                continue;
            }

            if (newState.method_26215()) {
                if (!oldState.method_26215()) {
                    runtime.log(new LogEntry(now, actor, "block_break", world, pos.method_10263(), pos.method_10264(), pos.method_10260(), FabricEventSupport.blockData(oldState)));
                }
            }
            else {
                runtime.log(new LogEntry(now, actor, "block_place", world, pos.method_10263(), pos.method_10264(), pos.method_10260(), FabricEventSupport.blockData(newState)));
            }
        }
    }

    /**
     * Checks the cache first, then the database; a null or blank result from both keeps
     * defaultActor.
     */
    private static String resolveStructureGrowthActor(CoreProtectRuntime runtime, class_3218 level, class_2338 origin, String defaultActor) {
        if (runtime == null || level == null || origin == null) {
            return defaultActor;
        }

        String world = FabricEventSupport.worldName(level);
        int worldId = FabricEventSupport.worldId(runtime, world);
        String placed = BlockLookup.whoPlacedCache(world, origin.method_10263(), origin.method_10264(), origin.method_10260(), worldId);
        if (placed == null || placed.isBlank()) {
            placed = BlockLookup.whoPlaced(runtime, world, origin.method_10263(), origin.method_10264(), origin.method_10260());
        }
        return placed == null || placed.isBlank() ? defaultActor : placed;
    }

    /**
     * Single-position counterpart of logGrowthChanges used by the vine, amethyst, chorus, bamboo
     * and sculk methods, with populated-chunk and spread duplicate checks added.
     */
    private static void logConfiguredBlockChange(class_3218 level, String actor, class_2338 pos, class_2680 before, class_2680 after, GrowthType type) {
        CoreProtectRuntime runtime = FabricEventSupport.runtime();
        CoreProtectConfig config = FabricEventSupport.config(runtime, level);
        if (runtime == null || config == null || level == null || actor == null || pos == null || after == null || before == null || before.equals(after) || !growthEnabled(config, type)) {
            return;
        }

        String world = FabricEventSupport.worldName(level);
        // Of the actors passed to this method, only #vine is affected by the populated-chunk
        // check.
        if (shouldSuppressPopulatedChunkPlace(actor, level, pos)) {
            return;
        }
        // Spread suppression is keyed on world, position and the new block type.
        if (config.duplicateSuppressionEnabled() && (type == GrowthType.VINE || type == GrowthType.SCULK)
            && DuplicateSuppression.shouldSuppressSpread(world, pos, blockType(after))) {
            return;
        }

        if (after.method_26215()) {
            if (!before.method_26215()) {
                logBlock(runtime, actor, "block_break", level, pos, before);
            }
        }
        else {
            logBlock(runtime, actor, "block_place", level, pos, after);
        }
    }

    /**
     * A switch expression over the enum must cover every constant, so adding a GrowthType fails to
     * compile until it gets a case here.
     */
    private static boolean growthEnabled(CoreProtectConfig config, GrowthType type) {
        return switch (type) {
            case TREE -> config.treeGrowthEnabled();
            case MUSHROOM -> config.mushroomGrowthEnabled();
            case VINE -> config.vineGrowthEnabled();
            case SCULK -> config.sculkSpreadEnabled();
            case PORTAL -> config.portalsEnabled();
        };
    }

    /**
     * Common sink for single-block entries. It checks the blacklist, stamps the current time, and
     * passes the level's method_8321 result at pos to blockData along with the state.
     */
    private static void logBlock(CoreProtectRuntime runtime, String actor, String action, class_3218 level, class_2338 pos, class_2680 state) {
        if (FabricEventSupport.isBlacklisted(runtime, actor)) {
            return;
        }

        runtime.log(new LogEntry(
            System.currentTimeMillis(),
            actor,
            action,
            FabricEventSupport.worldName(level),
            pos.method_10263(),
            pos.method_10264(),
            pos.method_10260(),
            FabricEventSupport.blockData(state, level.method_8321(pos))
        ));
    }

    // Skips water, lava and vine placements in chunks that were generated only a short while ago.
    private static boolean shouldSuppressPopulatedChunkPlace(String actor, class_3218 level, class_2338 pos) {
        if (actor == null || level == null || pos == null) {
            return false;
        }

        boolean water = "#water".equals(actor);
        boolean lava = "#lava".equals(actor) || "#vine".equals(actor);
        if (!water && !lava) {
            return false;
        }

        // Converts block coordinates to chunk coordinates: x 37 >> 4 = 2, and z -20 >> 4 = -2.
        String key = chunkKey(FabricEventSupport.worldName(level), pos.method_10263() >> 4, pos.method_10260() >> 4);
        Long generatedAt = POPULATED_CHUNKS.get(key);
        if (generatedAt == null) {
            return false;
        }

        long age = System.currentTimeMillis() - generatedAt;
        // Water uses the 60 s window; lava and vine use 240 s. A chunk aged 90 s therefore
        // suppresses #lava but not #water, and at 250 s neither is suppressed and the entry is
        // removed.
        if (age <= (water ? POPULATED_WATER_SUPPRESSION_MILLIS : POPULATED_CHUNK_TTL_MILLIS)) {
            return true;
        }
        // Entries aged between 60 and 240 s are kept, because lava and vine still read them.
        if (age > POPULATED_CHUNK_TTL_MILLIS) {
            POPULATED_CHUNKS.remove(key);
        }
        return false;
    }

    private static String chunkKey(String world, int chunkX, int chunkZ) {
        return world + "|" + chunkX + "|" + chunkZ;
    }

    /**
     * Falls back to #gravity when there is no attribution with a matching type.
     */
    private static String gravityActor(class_3218 level, class_2338 pos, class_2680 state) {
        GravityAttribution attribution = gravityAttribution(FabricEventSupport.worldName(level), pos, state);
        return attribution == null ? "#gravity" : attribution.actor();
    }

    private static GravityAttribution gravityAttribution(String world, class_2338 pos, class_2680 state) {
        cleanupGravityCaches();
        GravityAttribution attribution = GRAVITY_ATTRIBUTIONS.get(locationKey(world, pos));
        if (attribution == null) {
            return null;
        }

        // An entry whose type differs from the current state is ignored but not removed; it leaves
        // only through the TTL.
        if (!attribution.type().equals(blockType(state))) {
            return null;
        }
        return attribution;
    }

    /**
     * Both maps share the 30 s TTL and are purged together.
     */
    private static void cleanupGravityCaches() {
        long now = System.currentTimeMillis();
        GRAVITY_ATTRIBUTIONS.entrySet().removeIf(entry -> now - entry.getValue().updatedAt() > GRAVITY_CACHE_TTL_MILLIS);
        FALLING_BLOCK_ORIGINS.entrySet().removeIf(entry -> now - entry.getValue().updatedAt() > GRAVITY_CACHE_TTL_MILLIS);
    }

    private static boolean isGravityBlock(class_2680 state) {
        return state != null && state.method_26204() instanceof class_2346;
    }

    /**
     * Returns the lower-cased id from class_7923.field_41175, or "unknown" when there is none;
     * used to compare seeded and current types.
     */
    private static String blockType(class_2680 state) {
        class_2960 id = state == null || state.method_26204() == null ? null : class_7923.field_41175.method_10221(state.method_26204());
        return id == null ? "unknown" : id.toString().toLowerCase(Locale.ROOT);
    }

    /**
     * Uses the same world|x|y|z format as fireIgniteKey and tntPrimeKey; each key goes into its
     * own map, so they never mix.
     */
    private static String locationKey(String world, class_2338 pos) {
        return world + "|" + pos.method_10263() + "|" + pos.method_10264() + "|" + pos.method_10260();
    }

    /**
     * Loops over x, then y, then z; with radius 1 it yields 27 positions including center.
     */
    private static List<class_2338> fireScanPositions(class_2338 center) {
        List<class_2338> positions = new ArrayList<>();
        for (int x = center.method_10263() - FIRE_SCAN_RADIUS; x <= center.method_10263() + FIRE_SCAN_RADIUS; x++) {
            for (int y = center.method_10264() - FIRE_SCAN_RADIUS; y <= center.method_10264() + FIRE_SCAN_RADIUS; y++) {
                for (int z = center.method_10260() - FIRE_SCAN_RADIUS; z <= center.method_10260() + FIRE_SCAN_RADIUS; z++) {
                    positions.add(new class_2338(x, y, z));
                }
            }
        }
        return positions;
    }

    /**
     * Logs the primed block as a break. The actor is the primer's entity actor or, when that gives
     * #tnt, a nearby cached placer.
     */
    public static void logTntPrime(class_3218 level, class_2338 pos, class_2680 state, class_1309 primer) {
        CoreProtectRuntime runtime = FabricEventSupport.runtime();
        CoreProtectConfig config = FabricEventSupport.config(runtime, level);
        if (runtime == null || config == null || !config.explosionsEnabled() || level == null || pos == null || state == null || !state.method_27852(class_2246.field_10375)) {
            return;
        }

        String actor = tntPrimeActor(level, pos, primer);
        if (FabricEventSupport.isBlacklisted(runtime, actor)) {
            return;
        }

        runtime.log(new LogEntry(System.currentTimeMillis(), actor, "block_break", FabricEventSupport.worldName(level), pos.method_10263(), pos.method_10264(), pos.method_10260(), FabricEventSupport.blockData(state)));
    }

    /**
     * Returns true when the block below fails method_24794, and false when it is lightable. It
     * also returns false when the block below is empty, field_10164 or field_27098 and no
     * neighbour of pos can catch fire.
     */
    private static boolean shouldLogNaturalFireIgnite(class_3218 level, class_2338 pos) {
        class_2338 below = pos.method_10074();
        if (!level.method_24794(below)) {
            return true;
        }

        class_2680 belowState = level.method_8320(below);
        if (FabricAttachableBlockGroups.isLightable(belowState)) {
            return false;
        }
        if (belowState.method_26215() && !hasAdjacentBurnableBlock(level, pos)) {
            return false;
        }
        if ((belowState.method_27852(class_2246.field_10164) || belowState.method_27852(class_2246.field_27098)) && !hasAdjacentBurnableBlock(level, pos)) {
            return false;
        }
        return true;
    }

    /**
     * Checks each class_2350 neighbour that passes method_24794 and returns true at the first one
     * canCatchFire accepts.
     */
    private static boolean hasAdjacentBurnableBlock(class_3218 level, class_2338 pos) {
        for (class_2350 direction : class_2350.values()) {
            class_2338 scanPos = pos.method_10093(direction);
            if (!level.method_24794(scanPos)) {
                continue;
            }

            class_2680 scanState = level.method_8320(scanPos);
            if (canCatchFire(level, scanPos, scanState)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Consumes the pending ignite at this exact position after purging expired entries.
     */
    private static String resolveFireIgniteActor(class_3218 level, class_2338 pos) {
        cleanupFireIgnites();

        PendingFireIgnite pending = PENDING_FIRE_IGNITES.remove(fireIgniteKey(FabricEventSupport.worldName(level), pos));
        if (pending != null) {
            return pending.actor();
        }

        return "#fire";
    }

    /**
     * Uses field_22089's default state instead of the observed fire when the block below is
     * field_10114 or field_22090.
     */
    private static class_2680 resolveIgnitedFireState(class_3218 level, class_2338 pos, class_2680 defaultFire) {
        class_2338 below = pos.method_10074();
        if (!level.method_24794(below)) {
            return defaultFire;
        }

        class_2680 belowState = level.method_8320(below);
        if (belowState.method_27852(class_2246.field_10114) || belowState.method_27852(class_2246.field_22090)) {
            return class_2246.field_22089.method_9564();
        }
        return defaultFire;
    }

    /**
     * A neighbour counts only if it is non-empty, not fire, not field_10164 or field_10382, and
     * its method_26194 shape does not report method_1110.
     */
    private static boolean canCatchFire(class_3218 level, class_2338 pos, class_2680 state) {
        return state != null
            && !state.method_26215()
            && !isFire(state)
            && !state.method_27852(class_2246.field_10164)
            && !state.method_27852(class_2246.field_10382)
            && !state.method_26194(level, pos, class_3726.method_16194()).method_1110();
    }

    /**
     * A #tnt result from entityActor means no entity could be named, which triggers the
     * placement-cache search.
     */
    private static String tntPrimeActor(class_3218 level, class_2338 pos, class_1309 primer) {
        String actor = entityActor(primer);
        if (!"#tnt".equals(actor)) {
            return actor;
        }

        return fireIgniteActor(level, pos, actor);
    }

    /**
     * Searches the placement cache at pos and then its six neighbours in the listed order. It
     * returns the first placer that is non-blank, does not start with '#', and has a placed type
     * containing fire or air; otherwise it returns fallback.
     */
    private static String fireIgniteActor(class_3218 level, class_2338 pos, String fallback) {
        CoreProtectRuntime runtime = FabricEventSupport.runtime();
        if (runtime == null || level == null || pos == null) {
            return fallback;
        }

        String world = FabricEventSupport.worldName(level);
        int worldId = FabricEventSupport.worldId(runtime, world);
        class_2338[] positions = new class_2338[] {pos,
            pos.method_10084(),
            pos.method_10095(),
            pos.method_10072(),
            pos.method_10078(),
            pos.method_10067(),
            pos.method_10074()};
        for (class_2338 relative : positions) {
            String placer = BlockPlacementCache.lookupPlacer(worldId, relative.method_10263(), relative.method_10264(), relative.method_10260());
            String placedType = BlockPlacementCache.lookupPlacedType(worldId, relative.method_10263(), relative.method_10264(), relative.method_10260());
            if (!placer.isBlank() && !placer.startsWith("#") && (placedType.contains("fire") || placedType.contains("air"))) {
                return placer;
            }
        }

        return fallback;
    }

    /**
     * Players, and projectiles owned by players, give the player's actor name. Other owners and
     * other living entities give '#' plus their registry id path. Everything else, including a
     * projectile with no owner, gives #tnt.
     */
    private static String entityActor(class_1297 entity) {
        if (entity instanceof class_1657 player) {
            return FabricEventSupport.actor(player);
        }
        if (entity instanceof class_1676 projectile) {
            class_1297 owner = projectile.method_24921();
            if (owner instanceof class_1657 ownerPlayer) {
                return FabricEventSupport.actor(ownerPlayer);
            }
            if (owner != null) {
                class_2960 id = class_7923.field_41177.method_10221(owner.method_5864());
                if (id != null) {
                    return "#" + id.method_12832().toLowerCase(Locale.ROOT);
                }
            }
        } else if (entity instanceof class_1309 livingEntity) {
            class_2960 id = class_7923.field_41177.method_10221(livingEntity.method_5864());
            if (id != null) {
                return "#" + id.method_12832().toLowerCase(Locale.ROOT);
            }
        }
        return "#tnt";
    }

    /**
     * Called before each write to PENDING_FIRE_IGNITES and each consume from it.
     */
    private static void cleanupFireIgnites() {
        long now = System.currentTimeMillis();
        PENDING_FIRE_IGNITES.entrySet().removeIf(entry -> now - entry.getValue().updatedAt() > FIRE_IGNITE_TTL_MILLIS);
    }

    private static String fireIgniteKey(String world, class_2338 pos) {
        return world + "|" + pos.method_10263() + "|" + pos.method_10264() + "|" + pos.method_10260();
    }

    private static String tntPrimeKey(String world, class_2338 pos) {
        return world + "|" + pos.method_10263() + "|" + pos.method_10264() + "|" + pos.method_10260();
    }

    /**
     * Two block types count as fire; field_22089 is also the state that resolveIgnitedFireState
     * substitutes.
     */
    private static boolean isFire(class_2680 state) {
        return state != null && (state.method_27852(class_2246.field_10036) || state.method_27852(class_2246.field_22089));
    }

    /**
     * Adds the neighbours of each blast position that FabricAttachableBlockGroups tracks, plus the
     * other half of any bisected one. It iterates over a copy of the keys, so the map can grow
     * during the loop and added blocks are not expanded again.
     */
    private static void expandExplosionBlocks(class_3218 level, Map<class_2338, class_2680> blockMap) {
        for (class_2338 pos : List.copyOf(blockMap.keySet())) {
            // Visits five neighbours, from method_10078, method_10067, method_10072, method_10095
            // and method_10084.
            for (int scan = 0; scan < 5; scan++) {
                class_2338 scanPos;
                switch (scan) {
                    case 0 -> scanPos = pos.method_10078();
                    case 1 -> scanPos = pos.method_10067();
                    case 2 -> scanPos = pos.method_10072();
                    case 3 -> scanPos = pos.method_10095();
                    default -> scanPos = pos.method_10084();
                }

                if (blockMap.containsKey(scanPos)) {
                    continue;
                }

                class_2680 scanState = level.method_8320(scanPos);
                if (scanState.method_26215()) {
                    continue;
                }

                if (FabricAttachableBlockGroups.tracksAny(scanState)
                    || FabricAttachableBlockGroups.tracksTop(scanState)
                    || FabricAttachableBlockGroups.tracksTopBottom(scanState)
                    || FabricAttachableBlockGroups.tracksBottom(scanState)
                    || FabricAttachableBlockGroups.tracksSide(scanState)) {
                    blockMap.put(scanPos.method_10062(), scanState);

                    // The partner is method_10084 of scanPos when lowerPos equals scanPos,
                    // otherwise method_10074. It is added only if method_24794 passes and the
                    // partner is not already in the map.
                    if (FabricDoubleBlockSupport.isBisected(scanState)) {
                        class_2338 partner = FabricDoubleBlockSupport.lowerPos(scanPos, scanState).equals(scanPos)
                            ? scanPos.method_10084()
                            : scanPos.method_10074();
                        if (level.method_24794(partner) && !blockMap.containsKey(partner)) {
                            blockMap.put(partner.method_10062(), level.method_8320(partner));
                        }
                    }
                }
            }
        }
    }

    /**
     * A bed or respawn anchor at the centre takes precedence over the source. Otherwise the
     * source's class decides the tag, with #explosion when nothing matches or source is null.
     */
    private static String explosionActor(class_1297 source, class_2680 centerState) {
        if (centerState != null && !centerState.method_26215()) {
            String type = FabricEventSupport.blockType(centerState).toLowerCase(Locale.ROOT);
            if (type.contains("respawn_anchor")) {
                return "#respawn_anchor";
            }
            // Matches any block type containing _bed.
            if (type.contains("_bed")) {
                return "#bed";
            }
        }

        if ((source instanceof class_1541) || (source instanceof class_1701)) {
            return "#tnt";
        }
        if (source instanceof class_1548) {
            return "#creeper";
        }
        if (source instanceof class_3855 fireball) {
            return fireballActor(fireball);
        }
        if ((source instanceof class_1510) || (source instanceof class_1508)) {
            return "#enderdragon";
        }
        if ((source instanceof class_1528) || (source instanceof class_1687)) {
            return "#wither";
        }
        if (source != null) {
            String type = entityType(source);
            // End crystals are recognised by the suffix of their registry id rather than by class.
            if (type.endsWith(":end_crystal")) {
                return "#end_crystal";
            }
        }
        return "#explosion";
    }

    /**
     * A player owner gives the player's name, a class_1571 owner gives #ghast, other living owners
     * give '#' plus their id path, and no owner gives #explosion.
     */
    private static String fireballActor(class_3855 fireball) {
        class_1297 owner = fireball.method_24921();
        if (owner instanceof class_1657 player) {
            return FabricEventSupport.actor(player);
        }
        if (owner instanceof class_1571) {
            return "#ghast";
        }
        if (owner instanceof class_1309 living) {
            return "#" + shortType(entityType(living));
        }
        return "#explosion";
    }

    /**
     * Only these two tags need the entity-change switch in logExplosionBreaks.
     */
    private static boolean requiresEntityChange(String actor) {
        return "#enderdragon".equals(actor) || "#wither".equals(actor);
    }

    /**
     * Returns the full lower-cased registry id including its namespace, or "unknown".
     */
    private static String entityType(class_1297 entity) {
        class_2960 id = entity == null || entity.method_5864() == null ? null : class_7923.field_41177.method_10221(entity.method_5864());
        return id == null ? "unknown" : id.toString().toLowerCase(Locale.ROOT);
    }

    /**
     * Drops everything up to the first colon, so "a:b" gives "b"; a string without a colon is
     * returned unchanged.
     */
    private static String shortType(String type) {
        if (type == null) {
            return "unknown";
        }
        int namespace = type.indexOf(':');
        return namespace >= 0 ? type.substring(namespace + 1) : type;
    }

    /**
     * One block moved by a piston: from and state are required, to may be null, and destroyed
     * suppresses the place entry.
     */
    public record PistonMove(class_2338 from, class_2680 state, class_2338 to, boolean destroyed) {}

    /**
     * A position and state passed to piston duplicate suppression, kept separate from the moves
     * that are logged.
     */
    public record PistonCheck(class_2338 pos, class_2680 state) {}

    public record PistonMoveBatch(List<PistonCheck> checks, List<PistonMove> moves) {

        /**
         * Shared batch with immutable empty lists; logPistonMoves returns without logging anything
         * for it.
         */
        public static final PistonMoveBatch EMPTY = new PistonMoveBatch(List.of(), List.of());
    }

    /**
     * Selects which config switch growthEnabled checks.
     */
    private enum GrowthType {
        TREE,
        MUSHROOM,
        VINE,
        SCULK,
        PORTAL
    }

    /**
     * type is the blockType at seeding time and is compared with the current state on lookup;
     * updatedAt drives the 30 s expiry.
     */
    private record GravityAttribution(String actor, String type, long updatedAt) {
    }

    /**
     * updatedAt is the capture time and is used only for expiry.
     */
    private record FallingBlockOrigin(String world, class_2338 pos, long updatedAt) {
    }

    /**
     * updatedAt drives the 5 s expiry in cleanupFireIgnites.
     */
    private record PendingFireIgnite(String actor, String blockType, long updatedAt) {
    }

    /**
     * Has no timestamp, so a pending prime stays until it is consumed or cleared.
     */
    private record PendingTntPrime(class_2680 state, class_1309 primer) {
    }
}
