// Stand-in for block.DragonEggBlock (Minecraft 1.21.11); just enough for the mod to compile and run here.
package net.minecraft;

public class class_2328 extends class_2346 {
    /** teleport: egg teleport (wraps World.setBlockState) */
    public void method_10047(class_2680 arg0, class_1937 arg1, class_2338 arg2) {
        throw new UnsupportedOperationException("stand-in");
    }
}
