// Stand-in for Minecraft's LandingBlock: falling-block landing callback.
package net.minecraft;

public interface class_5688 {
    /**
     * Throws here; Minecraft's default does nothing.
     */
    default void method_10127(class_1937 arg0, class_2338 arg1, class_2680 arg2, class_2680 arg3, class_1540 arg4) {
        throw new UnsupportedOperationException("stand-in");
    }
}
