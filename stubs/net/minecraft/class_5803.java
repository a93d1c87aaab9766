// Stand-in for block.CaveVines (Minecraft 1.21.11); just enough for the mod to compile and run here.
package net.minecraft;

public interface class_5803 {
    /** pickBerries: harvest glow berries (wraps setBlockState; 1.21.11 on ServerWorld) */
    static class_1269 method_33619(class_1297 arg0, class_2680 arg1, class_1937 arg2, class_2338 arg3) {
        throw new UnsupportedOperationException("stand-in");
    }
}
