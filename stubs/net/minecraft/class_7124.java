// Stand-in for block.SculkSpreadable (Minecraft 1.21.11); just enough for the mod to compile and run here.
package net.minecraft;

public interface class_7124 {
    /** spreadAtSamePosition: discharge (mixin target on SculkVeinBlock) */
    default void method_41468(class_1936 arg0, class_2680 arg1, class_2338 arg2, class_5819 arg3) {
        throw new UnsupportedOperationException("stand-in");
    }
}
