// Stand-in for fluid.FluidState (Minecraft 1.21.11); just enough for the mod to compile and run here.
package net.minecraft;

public final class class_3610 {
    /** getBlockState: legacy block state of the fluid */
    public class_2680 method_15759() {
        throw new UnsupportedOperationException("stand-in");
    }
    /** getLevel: fluid level 1..8 */
    public int method_15761() {
        throw new UnsupportedOperationException("stand-in");
    }
    /** isEmpty: empty fluid */
    public boolean method_15769() {
        throw new UnsupportedOperationException("stand-in");
    }
    /** isStill: source block */
    public boolean method_15771() {
        throw new UnsupportedOperationException("stand-in");
    }
    /** getFluid: fluid type (registry value) */
    public class_3611 method_15772() {
        throw new UnsupportedOperationException("stand-in");
    }
}
