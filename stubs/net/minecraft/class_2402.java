// Stand-in for block.FluidFillable (Minecraft 1.21.11); just enough for the mod to compile and run here.
package net.minecraft;

public interface class_2402 {
    /** tryFillWithFluid: waterlog (wrapped in FlowableFluid.flow) */
    default boolean method_10311(class_1936 arg0, class_2338 arg1, class_2680 arg2, class_3610 arg3) {
        throw new UnsupportedOperationException("stand-in");
    }
}
