// Stand-in for block.MultifaceGrowthBlock (Minecraft 1.21.11); just enough for the mod to compile and run here.
package net.minecraft;

public abstract class class_5778 extends class_2248 {
    /** hasDirection: state has a face on that side */
    public static boolean method_33366(class_2680 arg0, class_2350 arg1) {
        throw new UnsupportedOperationException("stand-in");
    }
}
