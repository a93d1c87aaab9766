/*
 * Maps the secondary half of a bed (part field_12560) or of any block with class_2741.field_12533
 * (half field_12609) to the position and state of its other half. The bed test always runs before
 * the field_12533 test. The position helpers expect states that already carry the properties they
 * read.
 */
package net.coreprotect.util;

import net.minecraft.class_1937;
import net.minecraft.class_2244;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2383;
import net.minecraft.class_2680;
import net.minecraft.class_2741;
import net.minecraft.class_2742;
import net.minecraft.class_2756;

/**
 * Normalizes beds and other two-part blocks to one canonical target.
 */
public final class FabricDoubleBlockSupport {

    private FabricDoubleBlockSupport() {}

    /**
     * Moves an inspected secondary half to its primary half, using the state loaded there when it is
     * the same block.
     */
    public static BlockTarget normalizeInspectTarget(class_1937 level, class_2338 pos, class_2680 state) {
        // Null inputs are wrapped unchanged, whereas normalizeBreakTarget returns null for them.
        if (pos == null || state == null) {
            return new BlockTarget(pos, state);
        }
        if (isBed(state) && state.method_11654(class_2244.field_9967) == class_2742.field_12560) {
            // The foot lies one step opposite the facing. The head state with part set to
            // field_12557 is used as a fallback if the world holds a different block there.
            class_2338 footPos = bedFootPos(pos, state);
            return new BlockTarget(footPos, matchingState(level, footPos, state.method_11657(class_2244.field_9967, class_2742.field_12557)));
        }
        if (isBisected(state) && state.method_11654(class_2741.field_12533) == class_2756.field_12609) {
            class_2338 lowerPos = pos.method_10074();
            return new BlockTarget(lowerPos, matchingState(level, lowerPos, state.method_11657(class_2741.field_12533, class_2756.field_12607)));
        }
        return new BlockTarget(pos, state);
    }

    /**
     * Returns the primary target for a break, or null for a bed head.
     */
    public static BlockTarget normalizeBreakTarget(class_1937 level, class_2338 pos, class_2680 state) {
        // For a bed, the field_12557 half is returned as is, with no world lookup.
        if (pos == null || state == null) {
            return null;
        }
        if (isBed(state)) {
            return state.method_11654(class_2244.field_9967) == class_2742.field_12560 ? null : new BlockTarget(pos, state);
        }
        if (isBisected(state) && state.method_11654(class_2741.field_12533) == class_2756.field_12609) {
            class_2338 lowerPos = pos.method_10074();
            return new BlockTarget(lowerPos, matchingState(level, lowerPos, state.method_11657(class_2741.field_12533, class_2756.field_12607)));
        }
        return new BlockTarget(pos, state);
    }

    /**
     * Beds are decided by their part alone, even if the state also has field_12533.
     */
    public static boolean isSecondaryHalf(class_2680 state) {
        if (state == null) {
            return false;
        }
        if (isBed(state)) {
            return state.method_11654(class_2244.field_9967) == class_2742.field_12560;
        }
        return isBisected(state) && state.method_11654(class_2741.field_12533) == class_2756.field_12609;
    }

    /**
     * Requiring both properties keeps the method_11654 reads in the bed helpers from being called
     * on a state that lacks them.
     */
    public static boolean isBed(class_2680 state) {
        return state != null && state.method_26204() instanceof class_2244
                && state.method_28498(class_2244.field_9967)
                && state.method_28498(class_2383.field_11177);
    }

    /**
     * Any block carrying field_12533 counts, with no block class check.
     */
    public static boolean isBisected(class_2680 state) {
        return state != null && state.method_28498(class_2741.field_12533);
    }

    /**
     * The state must satisfy isBed. A head at pos facing X gives pos offset by X's opposite, and a
     * foot returns pos itself.
     */
    public static class_2338 bedFootPos(class_2338 pos, class_2680 state) {
        class_2350 facing = state.method_11654(class_2383.field_11177);
        return state.method_11654(class_2244.field_9967) == class_2742.field_12560 ? pos.method_10093(facing.method_10153()) : pos;
    }

    public static class_2338 bedHeadPos(class_2338 pos, class_2680 state) {
        class_2350 facing = state.method_11654(class_2383.field_11177);
        return state.method_11654(class_2244.field_9967) == class_2742.field_12557 ? pos.method_10093(facing) : pos;
    }

    /**
     * Only a field_12609 half moves, by method_10074, and any other half returns pos.
     */
    public static class_2338 lowerPos(class_2338 pos, class_2680 state) {
        return state.method_11654(class_2741.field_12533) == class_2756.field_12609 ? pos.method_10074() : pos;
    }

    public static class_2338 upperPos(class_2338 pos, class_2680 state) {
        return state.method_11654(class_2741.field_12533) == class_2756.field_12607 ? pos.method_10084() : pos;
    }

    /**
     * Uses the live state only when it is the same block as the fallback, so the live state's real
     * properties win. A missing or replaced partner, or a null level, yields the rebuilt fallback.
     */
    private static class_2680 matchingState(class_1937 level, class_2338 pos, class_2680 fallback) {
        if (level == null || pos == null) {
            return fallback;
        }
        class_2680 current = level.method_8320(pos);
        return current != null && current.method_27852(fallback.method_26204()) ? current : fallback;
    }

    public record BlockTarget(class_2338 pos, class_2680 state) {}
}
