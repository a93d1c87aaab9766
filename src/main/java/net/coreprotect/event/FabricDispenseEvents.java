/*
 * Tracks one dispenser activation as a session on a per-thread stack. beginDispense pushes the
 * dispenser and target state before firing, captureDispensedItem attaches the dispensed item to
 * the top session, and completeDispense pops it and logs. Calls must come in that order, and the
 * stack lets nested activations keep separate sessions. On completion, the container change is
 * logged first; then the target block is logged as a liquid change, ignition, place or break,
 * depending on the item and whether the target changed.
 */
package net.coreprotect.event;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

import net.coreprotect.config.CoreProtectConfig;
import net.coreprotect.consumer.LogEntry;
import net.coreprotect.services.CoreProtectRuntime;
import net.coreprotect.util.RedstoneInteractionCache;
import net.minecraft.class_1263;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2246;
import net.minecraft.class_2325;
import net.minecraft.class_2338;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_2741;
import net.minecraft.class_3218;

/** Bridges dispenser dispense events into CoreProtect's dispenser and relative block logging. */
public final class FabricDispenseEvents {
    /**
     * Stack rather than single slot so a dispense triggered during another dispense on the same
     * thread does not overwrite the outer session.
     */
    private static final ThreadLocal<Deque<DispenseSession>> SESSIONS = ThreadLocal.withInitial(ArrayDeque::new);

    private FabricDispenseEvents() {}

    public static void beginDispense(class_3218 level, class_2338 dispenserPos, class_2680 dispenserState,
            List<FabricContainerEvents.AutomationItem> containerBefore, class_2338 targetPos, class_2680 targetBefore) {
        // Without these values no session is pushed, so the matching capture and complete calls
        // find whatever session is underneath or an empty stack.
        if (level == null || dispenserPos == null || dispenserState == null) {
            return;
        }
        SESSIONS.get().push(new DispenseSession(level, dispenserPos, dispenserState, containerBefore, targetPos,
                targetBefore, null));
    }

    public static void captureDispensedItem(class_1799 stack) {
        if (stack == null || stack.method_7960()) {
            return;
        }
        // An item dispensed outside any begin/complete pair has no session to attach to and is
        // dropped.
        Deque<DispenseSession> sessions = SESSIONS.get();
        if (sessions.isEmpty()) {
            return;
        }
        DispenseSession current = sessions.peek();
        // Records are immutable, so the top session is replaced with a copy carrying the item
        // rather than edited in place.
        sessions.pop();
        sessions.push(current.withItem(stack.method_7972()));
    }

    public static void completeDispense(class_3218 level, class_2338 dispenserPos, class_2680 dispenserState) {
        Deque<DispenseSession> sessions = SESSIONS.get();
        if (sessions.isEmpty()) {
            return;
        }
        // The session is popped before any early return below, so a disabled config or blacklisted
        // actor still consumes it and keeps the stack balanced.
        DispenseSession session = sessions.pop();
        if (sessions.isEmpty()) {
            SESSIONS.remove();
        }
        if (session == null || level == null || dispenserPos == null || dispenserState == null) {
            return;
        }
        var runtime = FabricEventSupport.runtime();
        var config = FabricEventSupport.config(runtime, level);
        if (runtime == null || config == null || !config.blockPlaceEnabled()) {
            return;
        }
        // Blocks of class class_2325 log as "#dropper", all others as "#dispenser".
        String actor = session.dispenserState().method_26204() instanceof class_2325 ? "#dropper" : "#dispenser";
        if (FabricEventSupport.isBlacklisted(runtime, actor)) {
            return;
        }

        // A null container snapshot means the caller took none, so no container difference is
        // computed.
        if (session.containerBefore() != null) {
            class_2586 blockEntity = level.method_8321(dispenserPos);
            if (blockEntity instanceof class_1263 container) {
                FabricContainerEvents.logAutomatedContainerChange(level, dispenserPos, dispenserState, container, actor,
                        session.containerBefore());
            }
        }

        class_2338 targetPos = session.targetPos();
        class_2680 targetBefore = session.targetBefore();
        if (targetPos == null || targetBefore == null) {
            return;
        }
        class_2680 targetAfter = level.method_8320(targetPos);
        class_1799 item = session.dispensedItem();
        // With no captured item, the only change considered is a liquid change at the target.
        if (item == null || item.method_7960()) {
            FabricLiquidEvents.logDispenserLiquidChange(level, targetPos, targetBefore, targetAfter);
            return;
        }
        // When the item matches class_1802.field_8324 and the target is unchanged, the actor is
        // cached for the target so later bonemeal logging resolves "#bonemeal" to it; any other
        // outcome for that item returns without logging here.
        if (item.method_31574(class_1802.field_8324) && targetBefore.equals(targetAfter)) {
            String world = FabricEventSupport.worldName(level);
            RedstoneInteractionCache.record(world, targetPos.method_10263(), targetPos.method_10264(), targetPos.method_10260(), actor);
            return;
        }
        if (item.method_31574(class_1802.field_8324)) {
            return;
        }

        // The relative check is computed here but only consulted after the flint-and-steel and
        // bucket branches return.
        boolean dropper = session.dispenserState().method_26204() instanceof class_2325;
        boolean relative = isRelativeDispense(item, dropper, targetBefore, targetAfter);
        if (item.method_31574(class_1802.field_8884)) {
            logFlintAndSteel(runtime, config, level, targetPos, targetBefore, targetAfter);
            return;
        }
        // Items in isBucketItem return in every case, logged only when bucket logging is enabled.
        if (isBucketItem(item)) {
            if (config.bucketLoggingEnabled()) {
                FabricLiquidEvents.logDispenserLiquidChange(level, targetPos, targetBefore, targetAfter);
            }
            return;
        }
        if (!relative) {
            return;
        }
        if (item.method_31574(class_1802.field_27876) && config.bucketLoggingEnabled()) {
            logBlockPlace(runtime, "#dispenser", level, targetPos, class_2246.field_27879.method_9564());
            return;
        }
        // A target that now has method_26215() false is logged as placed with its new state;
        // otherwise a previously non-empty target is logged as broken with its old state.
        if (!targetAfter.method_26215()) {
            logBlockPlace(runtime, actor, level, targetPos, targetAfter);
        } else if (!targetBefore.method_26215()) {
            logBlockBreak(runtime, actor, level, targetPos, targetBefore);
        }
    }

    /**
     * Uses the after-state when it is lightable, else the before-state. It logs only when that
     * state has class_2741.field_12548 set false, recording a copy with it set true under "#fire".
     */
    private static void logFlintAndSteel(CoreProtectRuntime runtime, CoreProtectConfig config, class_3218 level,
            class_2338 targetPos, class_2680 targetBefore, class_2680 targetAfter) {
        if (!config.blockIgniteEnabled()) {
            return;
        }
        if (!FabricAttachableBlockGroups.isLightable(targetAfter) && !FabricAttachableBlockGroups.isLightable(targetBefore)) {
            return;
        }
        class_2680 state = FabricAttachableBlockGroups.isLightable(targetAfter) ? targetAfter : targetBefore;
        if (state.method_28498(class_2741.field_12548) && !state.method_11654(class_2741.field_12548)) {
            class_2680 lit = state.method_11657(class_2741.field_12548, true);
            logBlockPlace(runtime, "#fire", level, targetPos, lit);
        }
    }

    /**
     * Includes the block entity now at pos so its data lands in the entry; logBlockBreak passes
     * none.
     */
    private static void logBlockPlace(CoreProtectRuntime runtime, String actor, class_3218 level, class_2338 pos,
            class_2680 state) {
        if (runtime == null || actor == null || level == null || pos == null || state == null || state.method_26215()) {
            return;
        }
        runtime.log(new LogEntry(System.currentTimeMillis(), actor, "block_place", FabricEventSupport.worldName(level),
                pos.method_10263(), pos.method_10264(), pos.method_10260(), FabricEventSupport.blockData(state, level.method_8321(pos))));
    }

    private static void logBlockBreak(CoreProtectRuntime runtime, String actor, class_3218 level, class_2338 pos,
            class_2680 state) {
        if (runtime == null || actor == null || level == null || pos == null || state == null || state.method_26215()) {
            return;
        }
        runtime.log(new LogEntry(System.currentTimeMillis(), actor, "block_break", FabricEventSupport.worldName(level),
                pos.method_10263(), pos.method_10264(), pos.method_10260(), FabricEventSupport.blockData(state)));
    }

    private static boolean isBucketItem(class_1799 item) {
        return item.method_31574(class_1802.field_8705) || item.method_31574(class_1802.field_8187) || item.method_31574(class_1802.field_8550)
                || item.method_31574(class_1802.field_27876);
    }

    /**
     * Decides whether the target block should be logged at all. class_1802.field_8884,
     * class_1802.field_8868 and bucket items always count; a dropper otherwise never does. A
     * dispenser counts only when the before and after states differ; for example, an item that
     * turns an empty target into a block counts, and one that leaves it unchanged does not.
     */
    private static boolean isRelativeDispense(class_1799 item, boolean dropper, class_2680 before, class_2680 after) {
        if (item.method_31574(class_1802.field_8884) || item.method_31574(class_1802.field_8868)) {
            return true;
        }
        if (isBucketItem(item)) {
            return true;
        }
        if (dropper) {
            return false;
        }
        return before != null && after != null && !before.equals(after);
    }

    /**
     * Snapshot taken at beginDispense plus the item captured mid-dispense; dispensedItem stays
     * null until captureDispensedItem runs.
     */
    private record DispenseSession(class_3218 level, class_2338 dispenserPos, class_2680 dispenserState,
            List<FabricContainerEvents.AutomationItem> containerBefore, class_2338 targetPos, class_2680 targetBefore,
            class_1799 dispensedItem) {
        DispenseSession withItem(class_1799 item) {
            return new DispenseSession(level, dispenserPos, dispenserState, containerBefore, targetPos, targetBefore,
                    item);
        }
    }
}
