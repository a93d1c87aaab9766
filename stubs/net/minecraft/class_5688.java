// Stand-in for block.LandingBlock (Minecraft 1.21.11); just enough for the mod to compile and run here.
package net.minecraft;

public interface class_5688 {
    /** onLanding: landing (mixin target on ConcretePowderBlock) */
    default void method_10127(class_1937 arg0, class_2338 arg1, class_2680 arg2, class_2680 arg3, class_1540 arg4) {
        throw new UnsupportedOperationException("stand-in");
    }
}
