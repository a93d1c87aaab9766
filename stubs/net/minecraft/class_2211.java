// Stand-in for block.BambooBlock (Minecraft 1.21.11); just enough for the mod to compile and run here.
package net.minecraft;

public class class_2211 extends class_2248 {
    /** updateLeaves: grows bamboo (mixin wraps its setBlockState) */
    public void method_9385(class_2680 arg0, class_1937 arg1, class_2338 arg2, class_5819 arg3, int arg4) {
        throw new UnsupportedOperationException("stand-in");
    }
}
