// Stand-in for Minecraft's FluidState: a fluid with its level (8 for a source).
package net.minecraft;

public final class class_3610 {
    private final class_3611 fluid;
    private final int level;
    private final boolean still;

    class_3610(class_3611 fluid, int level, boolean still) {
        this.fluid = fluid;
        this.level = level;
        this.still = still;
    }

    /** The block state that holds this fluid on its own. */
    public class_2680 method_15759() {
        if (!(fluid instanceof class_3609 flowable)) {
            return class_2246.AIR.method_9564();
        }
        return flowable.stillFluid.block.method_9564().method_11657(class_2404.LEVEL, still ? 0 : 8 - level);
    }

    public int method_15761() {
        return level;
    }

    public boolean method_15769() {
        return !(fluid instanceof class_3609);
    }

    public boolean method_15771() {
        return still;
    }

    public class_3611 method_15772() {
        return fluid;
    }

    /**
     * Compares by value, because this stub builds a new state on each call where the game reuses
     * one shared instance.
     */
    @Override
    public boolean equals(Object other) {
        return other instanceof class_3610 state && state.fluid == fluid && state.level == level && state.still == still;
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(fluid) * 31 + level * 2 + (still ? 1 : 0);
    }
}
