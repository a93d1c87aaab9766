// Stand-in for Minecraft's FluidFillable: waterloggable block.
package net.minecraft;

public interface class_2402 {
    default boolean method_10311(class_1936 arg0, class_2338 arg1, class_2680 arg2, class_3610 arg3) {
        throw new UnsupportedOperationException("stand-in");
    }
}
