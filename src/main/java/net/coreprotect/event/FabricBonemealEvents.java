/*
 * Wraps a bonemeal action so that the blocks it changes are logged. On a server level,
 * applyBonemeal first snapshots block states around the target. It then runs the action while a
 * per-thread depth counter is raised, so isApplyingBonemeal reports true. When the action reports
 * success, each snapshot position whose state changed to a state with method_26215() false is
 * logged as a block_place entry. Logging is gated by config, blacklist, growth-type filters and
 * dispenser duplicate suppression. The public overloads only resolve the actor and the default
 * action, and on any other level they just run the action.
 */
package net.coreprotect.event;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.coreprotect.config.CoreProtectConfig;
import net.coreprotect.consumer.LogEntry;
import net.coreprotect.services.CoreProtectRuntime;
import net.coreprotect.util.DuplicateSuppression;
import net.coreprotect.util.RedstoneInteractionCache;
import net.minecraft.class_1657;
import net.minecraft.class_1752;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3481;
import net.minecraft.class_6862;
import net.minecraft.class_7924;

/** Logs the blocks that grow when bonemeal is applied. */
public final class FabricBonemealEvents {
    /**
     * Block tag looked up in shouldSkipGrowth to decide whether the origin block counts as a
     * sapling.
     */
    private static final class_6862<class_2248> SAPLINGS = class_6862.method_40092(class_7924.field_41254, class_2960.method_60656("saplings"));
    /**
     * Per-thread nesting depth, so a bonemeal action that triggers another one keeps the flag set
     * until the outermost call finishes.
     */
    private static final ThreadLocal<Integer> BONEMEAL_DEPTH = ThreadLocal.withInitial(() -> 0);

    private FabricBonemealEvents() {}

    public static boolean applyCropBonemeal(class_1799 stack, class_1937 level, class_2338 pos, class_1657 player) {
        return applyCropBonemeal(stack, level, pos, FabricEventSupport.actor(player), () -> class_1752.method_7720(stack, level, pos));
    }

    public static boolean applyCropBonemeal(class_1799 stack, class_1937 level, class_2338 pos, String actor) {
        return applyCropBonemeal(stack, level, pos, actor, () -> class_1752.method_7720(stack, level, pos));
    }

    public static boolean applyCropBonemeal(class_1799 stack, class_1937 level, class_2338 pos, class_1657 player, BonemealAction action) {
        return applyCropBonemeal(stack, level, pos, FabricEventSupport.actor(player), action);
    }

    /**
     * Only a class_3218 level gets snapshot and logging; anything else runs the action with no
     * record, and its result is returned unchanged.
     */
    public static boolean applyCropBonemeal(class_1799 stack, class_1937 level, class_2338 pos, String actor, BonemealAction action) {
        if (level instanceof class_3218 serverLevel) {
            return applyBonemeal(serverLevel, pos, actor, action);
        }
        return action.apply();
    }

    public static boolean applyWaterPlantBonemeal(class_1799 stack, class_1937 level, class_2338 pos, class_2350 direction, class_1657 player) {
        return applyWaterPlantBonemeal(stack, level, pos, direction, FabricEventSupport.actor(player), () -> class_1752.method_7719(stack, level, pos, direction));
    }

    public static boolean applyWaterPlantBonemeal(class_1799 stack, class_1937 level, class_2338 pos, class_2350 direction, String actor) {
        return applyWaterPlantBonemeal(stack, level, pos, direction, actor, () -> class_1752.method_7719(stack, level, pos, direction));
    }

    public static boolean applyWaterPlantBonemeal(class_1799 stack, class_1937 level, class_2338 pos, class_2350 direction, class_1657 player, BonemealAction action) {
        return applyWaterPlantBonemeal(stack, level, pos, direction, FabricEventSupport.actor(player), action);
    }

    public static boolean applyWaterPlantBonemeal(class_1799 stack, class_1937 level, class_2338 pos, class_2350 direction, String actor, BonemealAction action) {
        if (level instanceof class_3218 serverLevel) {
            return applyBonemeal(serverLevel, pos, actor, action);
        }
        return action.apply();
    }

    /**
     * Lets other handlers see, during the action, that block changes come from bonemeal; it is
     * false again by the time the changes are logged.
     */
    public static boolean isApplyingBonemeal() {
        return BONEMEAL_DEPTH.get() > 0;
    }

    private static boolean applyBonemeal(class_3218 level, class_2338 origin, String actor, BonemealAction action) {
        // The snapshot must be taken before the action runs, because the after-states are read
        // straight from the level later and compared against it.
        Map<class_2338, class_2680> before = FabricEnvironmentalEvents.snapshotBlockArea(level, origin, 8, 4, 32);
        BONEMEAL_DEPTH.set(BONEMEAL_DEPTH.get() + 1);
        boolean applied;
        try {
            applied = action.apply();
        } finally {
            // Runs in finally so the counter is restored even if the action throws; at zero the
            // thread-local is removed instead of holding a stored 0.
            int depth = BONEMEAL_DEPTH.get() - 1;
            if (depth <= 0) {
                BONEMEAL_DEPTH.remove();
            } else {
                BONEMEAL_DEPTH.set(depth);
            }
        }
        // A false result means nothing grew, so the snapshot is dropped without comparison.
        if (applied) {
            logBonemealChanges(level, origin, actor, before);
        }
        return applied;
    }

    private static void logBonemealChanges(class_3218 level, class_2338 origin, String actor, Map<class_2338, class_2680> before) {
        var runtime = FabricEventSupport.runtime();
        var config = FabricEventSupport.config(runtime, level);
        if (runtime == null || config == null || !config.blockPlaceEnabled()) {
            return;
        }
        // An empty snapshot leaves nothing to compare, so no entries can be produced.
        if (level == null || origin == null || before == null || before.isEmpty()) {
            return;
        }

        // A missing or blank actor becomes "#bonemeal", which is then replaced by any actor cached
        // for the origin, such as "#dispenser" recorded by FabricDispenseEvents, looked up with
        // the argument 50L.
        String user = actor == null || actor.isBlank() ? "#bonemeal" : actor;
        String world = FabricEventSupport.worldName(level);
        if ("#bonemeal".equals(user)) {
            String cached = RedstoneInteractionCache.resolve(world, origin.method_10263(), origin.method_10264(), origin.method_10260(), 50L);
            if (cached != null && !cached.isBlank()) {
                user = cached;
            }
        }
        if (FabricEventSupport.isBlacklisted(runtime, user)) {
            return;
        }
        List<GrownBlock> grownBlocks = grownBlocks(level, before);
        // before.get(origin) is the origin's state before growth, or null if the snapshot lacked
        // it; shouldSkipGrowth handles null.
        if (grownBlocks.isEmpty() || shouldSkipGrowth(config, before.get(origin), origin, grownBlocks)) {
            return;
        }

        // Suppression applies only when the resolved user is "#dispenser", and is keyed on the
        // world, the origin and every grown type and state.
        if (config.duplicateSuppressionEnabled() && "#dispenser".equals(user)
                && DuplicateSuppression.shouldSuppressBonemeal(world, origin, duplicateEntries(grownBlocks))) {
            return;
        }

        // One timestamp is shared by all entries of a single growth, so they sort together.
        long now = System.currentTimeMillis();
        for (GrownBlock grown : grownBlocks) {
            class_2338 pos = grown.pos();
            runtime.log(new LogEntry(now, user, "block_place", world, pos.method_10263(), pos.method_10264(), pos.method_10260(),
                    FabricEventSupport.blockData(grown.state(), level.method_8321(pos))));
        }
    }

    private static List<DuplicateSuppression.BlockStateEntry> duplicateEntries(List<GrownBlock> grownBlocks) {
        List<DuplicateSuppression.BlockStateEntry> entries = new ArrayList<>();
        if (grownBlocks == null) {
            return entries;
        }
        for (GrownBlock grown : grownBlocks) {
            if (grown == null || grown.pos() == null || grown.state() == null) {
                continue;
            }
            entries.add(new DuplicateSuppression.BlockStateEntry(grown.pos(), FabricEventSupport.blockType(grown.state()),
                    FabricEventSupport.blockData(grown.state())));
        }
        return entries;
    }

    /**
     * Only snapshot keys are checked, so changes outside the snapshot area are missed. A position
     * whose new state has method_26215() true is left out, so removals are never logged here.
     */
    private static List<GrownBlock> grownBlocks(class_3218 level, Map<class_2338, class_2680> before) {
        List<GrownBlock> grownBlocks = new ArrayList<>();
        for (Map.Entry<class_2338, class_2680> entry : before.entrySet()) {
            class_2338 pos = entry.getKey();
            class_2680 oldState = entry.getValue();
            class_2680 newState = level.method_8320(pos);
            if (oldState != null && newState != null && !oldState.equals(newState) && !newState.method_26215()) {
                grownBlocks.add(new GrownBlock(pos, newState));
            }
        }
        return grownBlocks;
    }

    private static boolean shouldSkipGrowth(net.coreprotect.config.CoreProtectConfig config, class_2680 originState, class_2338 origin, List<GrownBlock> grownBlocks) {
        // Growth counts as single-block when exactly one position changed and it is the origin.
        // For example, a sapling whose own state changed but spawned nothing is skipped. A sapling
        // that produced, say, 12 changed positions is logged when tree growth is enabled.
        boolean singleBlockGrowth = grownBlocks.size() == 1 && grownBlocks.get(0).pos().equals(origin);
        // Mushroom and sapling origins are filtered by their own config flag and also skip
        // single-block growth.
        if (isMushroomGrowthBlock(originState)) {
            return !config.mushroomGrowthEnabled() || singleBlockGrowth;
        }
        if (originState != null && originState.method_26164(SAPLINGS)) {
            return !config.treeGrowthEnabled() || singleBlockGrowth;
        }
        // Handles an origin that was null or had method_26215() true but produced several blocks
        // including a log, which is treated as tree growth; any other case is logged.
        if ((originState == null || originState.method_26215()) && grownBlocks.size() > 1 && containsLog(grownBlocks)) {
            return !config.treeGrowthEnabled();
        }
        return false;
    }

    private static boolean containsLog(List<GrownBlock> grownBlocks) {
        for (GrownBlock grown : grownBlocks) {
            // A growth counts as containing a log once any single grown state carries the
            // class_3481.field_15475 tag.
            if (grown.state().method_26164(class_3481.field_15475)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isMushroomGrowthBlock(class_2680 state) {
        if (state == null) {
            return false;
        }
        // Matches two specific blocks, or any block whose registry id contains "mushroom".
        return state.method_27852(class_2246.field_22121) || state.method_27852(class_2246.field_22114)
                || FabricEventSupport.blockType(state).contains("mushroom");
    }

    /**
     * Position and post-growth state of one changed block, read from the level after the action.
     */
    private record GrownBlock(class_2338 pos, class_2680 state) {
    }

    /**
     * The growth action supplied by the caller; its boolean result decides whether changes are
     * logged.
     */
    @FunctionalInterface
    public interface BonemealAction {
        boolean apply();
    }
}
