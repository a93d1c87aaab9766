/*
 * Decides which blocks next to a broken block are logged as broken along with it, and writes those
 * entries. processAdjacentBreaks walks scan ids over the neighbours in SCAN_DIRECTIONS. It drops
 * each neighbour whose group in FabricAttachableBlockGroups or whose attachment state does not tie
 * it to the broken position, and hands the rest to logAdjacentBreak. For same-block columns in the
 * VERTICAL group, verticalBreakScan recurses one block onward with the base block included, so a
 * column is logged one block per call. logAdjacentBreak can in turn call logIceMeltWater, which is
 * also public.
 */
package net.coreprotect.event;

import net.coreprotect.config.CoreProtectConfig;
import net.coreprotect.consumer.LogEntry;
import net.coreprotect.database.BlockPlacementCache;
import net.coreprotect.services.CoreProtectRuntime;
import net.coreprotect.util.FabricDoubleBlockSupport;
import net.minecraft.class_1657;
import net.minecraft.class_1887;
import net.minecraft.class_1890;
import net.minecraft.class_1893;
import net.minecraft.class_2244;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2346;
import net.minecraft.class_2350;
import net.minecraft.class_2443;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_2738;
import net.minecraft.class_2741;
import net.minecraft.class_2742;
import net.minecraft.class_2768;
import net.minecraft.class_3218;
import net.minecraft.class_3481;
import net.minecraft.class_3709;
import net.minecraft.class_3749;
import net.minecraft.class_5689;
import net.minecraft.class_5778;
import net.minecraft.class_6880;
import net.minecraft.class_7924;

public final class FabricAdjacentBreakSupport {

    /**
     * Passed as skipDirection when no scan id should be skipped; scan ids start at 1, so 0 never
     * matches.
     */
    public static final int SCAN_NONE = 0;

    /**
     * Scan id treated as the block above; it reads SCAN_DIRECTIONS[4], so this value and the array
     * order must change together.
     */
    public static final int SCAN_TOP = 5;

    /**
     * Scan id treated as the block below, read from SCAN_DIRECTIONS[5]; verticalBreakScan passes
     * it as the skip id when recursing upward so the recursion does not rescan the block it came
     * from.
     */
    public static final int SCAN_BOTTOM = 6;

    // Indexed by scan id minus one; scan id 7 is the broken block itself.
    private static final class_2350[] SCAN_DIRECTIONS = new class_2350[] { class_2350.field_11034, class_2350.field_11039,
        class_2350.field_11035, class_2350.field_11043, class_2350.field_11036, class_2350.field_11033 };

    private FabricAdjacentBreakSupport() {
    }

    /**
     * Never includes the broken block itself, so only neighbour ids run, and only when isNatural
     * is true; with isNatural false the loop range is 7 to 7 and nothing is logged.
     */
    public static void processAdjacentBreaks(class_3218 level, class_2338 brokenPos, class_2680 brokenState,
        String user, class_1657 player, boolean isNatural, int skipDirection) {
        processAdjacentBreaks(level, brokenPos, brokenState, user, player, isNatural, skipDirection, false);
    }

    /**
     * Scans ids from startDirection up to but not including endDirection; id 7 logs brokenPos
     * itself and is reached only when includeBaseBlock is true. Example: isNatural true,
     * includeBaseBlock true, skipDirection 6 scans ids 1 to 5, then logs brokenPos at id 7.
     */
    private static void processAdjacentBreaks(class_3218 level, class_2338 brokenPos, class_2680 brokenState,
        String user, class_1657 player, boolean isNatural, int skipDirection, boolean includeBaseBlock) {
        CoreProtectRuntime runtime = FabricEventSupport.runtime();
        CoreProtectConfig config = FabricEventSupport.config(runtime, level);
        // Config is resolved per level, so break logging can be off in one world only; a null
        // runtime or config logs nothing.
        if (runtime == null || config == null || !config.blockBreakEnabled()) {
            return;
        }
        // A broken state for which method_26215 is true is skipped, as is any null argument.
        if (level == null || brokenPos == null || brokenState == null || brokenState.method_26215()) {
            return;
        }
        // A blacklisted user produces no entries for neighbours either.
        if (FabricEventSupport.isBlacklisted(runtime, user)) {
            return;
        }

        int startDirection = isNatural ? 1 : 7;
        int endDirection = includeBaseBlock ? 8 : 7;
        // Computed once and shared by every entry the loop writes.
        String world = FabricEventSupport.worldName(level);
        for (int directionId = startDirection; directionId < endDirection; directionId++) {
            if (directionId == skipDirection) {
                continue;
            }

            // Defaults point at the broken block and are replaced by the neighbour only when it
            // passes every check, which is what lets id 7 log brokenPos itself.
            class_2338 logPos = brokenPos;
            class_2680 logState = brokenState;
            boolean shouldLog = true;
            if (directionId < 7) {
                class_2350 direction = SCAN_DIRECTIONS[directionId - 1];
                class_2338 scanPos = brokenPos.method_10093(direction);
                class_2680 scanState = level.method_8320(scanPos);
                // Empty neighbour: nothing to log for this id.
                if (scanState.method_26215()) {
                    shouldLog = false;
                }
                else {
                    // Gravity seeding for the block above runs before and regardless of the
                    // attachment checks, so the column is attributed to user even when that block
                    // is not logged here.
                    if (directionId == SCAN_TOP && shouldSeedGravity(level, scanState)) {
                        FabricEnvironmentalEvents.seedGravityColumnAttribution(level, scanPos, user);
                    }
                    // Blocks outside TRACK_ANY go through the vertical or side rules; TRACK_ANY
                    // blocks use the checks further down. Because groups can overlap, TRACK_ANY
                    // membership wins over TRACK_TOP or TRACK_SIDE.
                    if (!FabricAttachableBlockGroups.tracksAny(scanState)) {
                        if (directionId == SCAN_TOP || directionId == SCAN_BOTTOM) {
                            // True means the recursion already logged scanPos as its own base
                            // block, so it is not logged again here; otherwise the group checks
                            // below decide.
                            shouldLog = !verticalBreakScan(level, user, player, brokenPos, brokenState,
                                scanPos, scanState, directionId);
                            // Above the broken block only TRACK_TOP or TRACK_TOP_BOTTOM blocks
                            // qualify, below only TRACK_BOTTOM or TRACK_TOP_BOTTOM, and every
                            // survivor must still pass isAttached.
                            if (shouldLog && directionId == SCAN_TOP && !FabricAttachableBlockGroups.tracksTop(scanState)
                                && !FabricAttachableBlockGroups.tracksTopBottom(scanState)) {
                                shouldLog = false;
                            }
                            else if (shouldLog && directionId == SCAN_BOTTOM
                                && !FabricAttachableBlockGroups.tracksBottom(scanState)
                                && !FabricAttachableBlockGroups.tracksTopBottom(scanState)) {
                                shouldLog = false;
                            }
                            else if (shouldLog && directionId == 4 && !FabricAttachableBlockGroups.tracksTop(scanState)) {
                                shouldLog = false;
                            }
                            else if (shouldLog && !isAttached(brokenPos, scanPos, scanState, directionId)) {
                                shouldLog = false;
                            }
                        }
                        else if (!FabricAttachableBlockGroups.tracksSide(scanState)) {
                            shouldLog = false;
                        }
                        else if (scanState.method_26204() instanceof class_2443
                            && !railAttached(brokenPos, scanPos, scanState, directionId)) {
                            shouldLog = false;
                        }
                        else if (scanState.method_26164(class_3481.field_16443)
                            && !brokenState.method_26164(class_3481.field_16443)) {
                            shouldLog = false;
                        }
                        else if (!isAttached(brokenPos, scanPos, scanState, directionId)) {
                            shouldLog = false;
                        }

                        // Exception for the one TRACK_ANY block beside the two listed blocks: it
                        // is logged even when the side checks reject it. The else-if branch
                        // below holds the matching rule in the other direction.
                        if (!shouldLog && brokenState.method_27852(class_2246.field_10379)
                            && (scanState.method_27852(class_2246.field_10560)
                                || scanState.method_27852(class_2246.field_10615))) {
                            shouldLog = true;
                        }
                    }
                    else if (scanState.method_27852(class_2246.field_10379)
                        && !brokenState.method_27852(class_2246.field_10560)
                        && !brokenState.method_27852(class_2246.field_10615)) {
                        shouldLog = false;
                    }
                    else if (scanState.method_26204() instanceof class_3709
                        && !bellAttached(brokenPos, scanPos, scanState, directionId)) {
                        shouldLog = false;
                    }
                    else if (FabricAttachableBlockGroups.isButtonOrLever(scanState)
                        && !isAttached(brokenPos, scanPos, scanState, directionId)) {
                        shouldLog = false;
                    }
                    else if (!isAttached(brokenPos, scanPos, scanState, directionId)) {
                        shouldLog = false;
                    }
                    if (shouldLog) {
                        logPos = scanPos;
                        logState = scanState;
                    }
                }
            }
            // Id 7 reaches here with shouldLog still true, so the base block is logged whenever
            // its id is scanned.
            if (shouldLog) {
                logAdjacentBreak(runtime, config, level, world, logPos, logState, user, player, brokenState);
            }
        }
    }

    /**
     * Records a water placement at pos for user: the placement cache is updated, then a
     * block_place entry with the default state of class_2246.field_10382 is queued, then
     * FabricLiquidEvents.seedSpreadSource is seeded. Requires block placement logging, a non-blank
     * user and a user that is not blacklisted.
     */
    public static void logIceMeltWater(CoreProtectRuntime runtime, CoreProtectConfig config, class_3218 level,
        String user, class_2338 pos) {
        if (runtime == null || config == null || !config.blockPlaceEnabled()) {
            return;
        }
        if (level == null || pos == null || user == null || user.isBlank()) {
            return;
        }
        if (FabricEventSupport.isBlacklisted(runtime, user)) {
            return;
        }

        int worldId = FabricEventSupport.worldId(runtime, FabricEventSupport.worldName(level));
        // A world id of zero or less skips the cache write, but the log entry is still written.
        if (worldId > 0) {
            BlockPlacementCache.recordLookupResult(worldId, pos.method_10263(), pos.method_10264(), pos.method_10260(), user,
                "minecraft:water");
        }
        class_2680 water = class_2246.field_10382.method_9564();
        String world = FabricEventSupport.worldName(level);
        runtime.log(new LogEntry(System.currentTimeMillis(), user, "block_place", world, pos.method_10263(), pos.method_10264(),
            pos.method_10260(), FabricEventSupport.blockData(water)));
        FabricLiquidEvents.seedSpreadSource(level, user, pos, water);
    }

    /**
     * Logs one block as broken by user; every step after normalizeBreakTarget uses the returned
     * target, not pos and state.
     */
    private static void logAdjacentBreak(CoreProtectRuntime runtime, CoreProtectConfig config, class_3218 level,
        String world, class_2338 pos, class_2680 state, String user, class_1657 player, class_2680 brokenState) {
        FabricDoubleBlockSupport.BlockTarget target = FabricDoubleBlockSupport.normalizeBreakTarget(level, pos, state);
        // A null target, or one whose state has method_26215 true, writes nothing.
        if (target == null || target.pos() == null || target.state() == null || target.state().method_26215()) {
            return;
        }

        // The block entity is read once and serves both the container entry and the block data of
        // the break entry.
        class_2586 blockEntity = level.method_8321(target.pos());
        // Container and sign entries are written before the block_break entry for the same
        // position.
        FabricContainerEvents.logContainerBreak(level, user, target.pos(), target.state(), blockEntity);
        FabricSignEvents.logBreakAt(level, user, target.pos());
        runtime.log(new LogEntry(System.currentTimeMillis(), user, "block_break", world, target.pos().method_10263(),
            target.pos().method_10264(), target.pos().method_10260(), FabricEventSupport.blockData(target.state(), blockEntity)));
        // Mirrors the entry into the break cache so lookups see this block as broken by user.
        FabricEventSupport.recordBlockBreakCache(runtime, world, target.pos().method_10263(), target.pos().method_10264(),
            target.pos().method_10260(), user, target.state());
        // When a player broke the field_10295 block without the class_1893.field_9099 level, the
        // same position is also logged as a water placement by the same user; with no player this
        // is skipped.
        if (player != null && target.state().method_27852(class_2246.field_10295) && !hasSilkTouch(player)) {
            logIceMeltWater(runtime, config, level, user, target.pos());
        }
        // States with class_2741.field_12508 set to true also get logWaterloggedBlockBreak; the
        // method_28498 check keeps states lacking that property out.
        if (target.state().method_28498(class_2741.field_12508) && target.state().method_11654(class_2741.field_12508)) {
            FabricLiquidEvents.logWaterloggedBlockBreak(level, user, target.pos());
        }
    }

    /**
     * Returns true only after handing scanPos to a recursive processAdjacentBreaks call. Needs
     * scanState in VERTICAL and the same block as brokenState; going up needs TRACK_TOP or
     * TRACK_TOP_BOTTOM, going down needs TRACK_BOTTOM or TRACK_TOP_BOTTOM.
     */
    private static boolean verticalBreakScan(class_3218 level, String user, class_1657 player, class_2338 brokenPos,
        class_2680 brokenState, class_2338 scanPos, class_2680 scanState, int directionId) {
        if (!FabricAttachableBlockGroups.isVertical(scanState)
            || scanState.method_26204() != brokenState.method_26204()) {
            return false;
        }
        boolean trackTop = FabricAttachableBlockGroups.tracksTopBottom(scanState)
            || FabricAttachableBlockGroups.tracksTop(scanState);
        boolean trackBottom = FabricAttachableBlockGroups.tracksTopBottom(scanState)
            || FabricAttachableBlockGroups.tracksBottom(scanState);
        if ((trackTop || directionId != SCAN_TOP) && (trackBottom || directionId != SCAN_BOTTOM)) {
            if ((trackTop && directionId == SCAN_TOP) || (trackBottom && directionId == SCAN_BOTTOM)) {
                // Recurses from scanPos with the base block included and the direction back toward
                // brokenPos skipped, so n matching blocks in a column give n nested calls, each
                // logging its own block at id 7.
                processAdjacentBreaks(level, scanPos, scanState, user, player, true,
                    directionId == SCAN_BOTTOM ? SCAN_TOP : SCAN_BOTTOM, true);
                return true;
            }
        }
        return false;
    }

    /**
     * Seeds only when block movement logging is on for this level, and only for class_2346 blocks
     * or the two blocks in isSuspiciousBlock.
     */
    private static boolean shouldSeedGravity(class_3218 level, class_2680 state) {
        CoreProtectConfig config = FabricEventSupport.config(FabricEventSupport.runtime(), level);
        if (config == null || !config.blockMovementEnabled()) {
            return false;
        }
        return state.method_26204() instanceof class_2346 || isSuspiciousBlock(state);
    }

    private static boolean isSuspiciousBlock(class_2680 state) {
        return state != null && (state.method_27852(class_2246.field_42728) || state.method_27852(class_2246.field_43227));
    }

    /**
     * Looks up the class_1893.field_9099 entry through the player's registry access and tests
     * whether class_1890.method_8225 reports a level above zero for the item from method_6047; a
     * null player counts as no level.
     */
    private static boolean hasSilkTouch(class_1657 player) {
        if (player == null) {
            return false;
        }
        class_6880<class_1887> silkTouch = player.method_73183().method_30349()
            .method_30530(class_7924.field_41265)
            .method_46747(class_1893.field_9099);
        return class_1890.method_8225(silkTouch, player.method_6047()) > 0;
    }

    /**
     * Any block other than class_2443, or one without class_2443.field_11369, passes. Side ids 1
     * to 4 each require one listed shape value; ids 5 and 6 always pass.
     */
    private static boolean railAttached(class_2338 brokenPos, class_2338 scanPos, class_2680 scanState, int directionId) {
        if (!(scanState.method_26204() instanceof class_2443) || !scanState.method_28498(class_2443.field_11369)) {
            return true;
        }
        class_2768 shape = scanState.method_11654(class_2443.field_11369);
        return switch (directionId) {
            case 1 -> shape == class_2768.field_12666;
            case 2 -> shape == class_2768.field_12667;
            case 3 -> shape == class_2768.field_12670;
            case 4 -> shape == class_2768.field_12668;
            default -> true;
        };
    }

    /**
     * Attached when the field_16326 value and scan id agree: field_17100 needs a side scan whose
     * neighbour, stepped along field_16324, lands on brokenPos; field_17098 needs the top scan,
     * field_17099 the bottom scan; any other value never attaches.
     */
    private static boolean bellAttached(class_2338 brokenPos, class_2338 scanPos, class_2680 scanState, int directionId) {
        if (!scanState.method_28498(class_3709.field_16326) || !scanState.method_28498(class_3709.field_16324)) {
            return false;
        }
        return switch (scanState.method_11654(class_3709.field_16326)) {
            case field_17100 -> directionId < SCAN_TOP
                && scanPos.method_10093(scanState.method_11654(class_3709.field_16324)).equals(brokenPos);
            case field_17098 -> directionId == SCAN_TOP;
            case field_17099 -> directionId == SCAN_BOTTOM;
            default -> false;
        };
    }

    /**
     * Checks property groups in a fixed order and answers from the first one the state has, so a
     * state with class_5689.field_28050 is decided by that alone. A state with none of them counts
     * as attached.
     */
    private static boolean isAttached(class_2338 brokenPos, class_2338 scanPos, class_2680 scanState, int directionId) {
        if (scanState.method_28498(class_5689.field_28050)) {
            class_2350 direction = scanState.method_11654(class_5689.field_28050);
            // Attached when stepping from scanPos against the direction lands on brokenPos; with
            // brokenPos (0,64,0) and scanPos (1,64,0), the direction must lead from (0,64,0) to
            // (1,64,0).
            return scanPos.method_10093(direction.method_10153()).equals(brokenPos);
        }
        if (scanState.method_28498(class_2741.field_12555) && scanState.method_28498(class_2741.field_12481)) {
            class_2738 face = scanState.method_11654(class_2741.field_12555);
            class_2350 facing = scanState.method_11654(class_2741.field_12481);
            // field_12475 attaches only on the top scan, field_12473 only on the bottom scan, and
            // field_12471 only on a side scan whose facing leads from brokenPos to scanPos.
            return switch (face) {
                case field_12475 -> directionId == SCAN_TOP;
                case field_12473 -> directionId == SCAN_BOTTOM;
                case field_12471 -> directionId < SCAN_TOP && scanPos.method_10093(facing.method_10153()).equals(brokenPos);
            };
        }
        if (scanState.method_26204() instanceof class_2244 && scanState.method_28498(class_2244.field_11177)
            && scanState.method_28498(class_2244.field_9967)) {
            class_2350 direction = scanState.method_11654(class_2244.field_11177);
            // For part field_12557 the direction is flipped, so the step-back test moves along
            // field_11177 instead of against it.
            if (scanState.method_11654(class_2244.field_9967) == class_2742.field_12557) {
                direction = direction.method_10153();
            }
            return scanPos.method_10093(direction.method_10153()).equals(brokenPos);
        }
        if (scanState.method_26204() instanceof class_5778) {
            // Attached if any face flagged by class_5778.method_33366 leads from scanPos to
            // brokenPos; no such face means not attached.
            for (class_2350 direction : class_2350.values()) {
                if (class_5778.method_33366(scanState, direction)
                    && scanPos.method_10093(direction).equals(brokenPos)) {
                    return true;
                }
            }
            return false;
        }
        if (scanState.method_26204() instanceof class_3749 && scanState.method_28498(class_3749.field_16545)) {
            boolean hanging = scanState.method_11654(class_3749.field_16545);
            // A state that is not hanging attaches only from the top scan, a hanging one only from
            // the bottom scan; side scans never attach.
            return directionId == SCAN_TOP ? !hanging : directionId == SCAN_BOTTOM && hanging;
        }
        // States with class_2741.field_12525 but without class_2741.field_12533 use the same
        // step-back test as the first case.
        if (scanState.method_28498(class_2741.field_12525) && !scanState.method_28498(class_2741.field_12533)) {
            class_2350 direction = scanState.method_11654(class_2741.field_12525);
            return scanPos.method_10093(direction.method_10153()).equals(brokenPos);
        }
        return true;
    }

}
