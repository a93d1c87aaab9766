// Stand-in for block.SculkVeinBlock (Minecraft 1.21.11); just enough for the mod to compile and run here.
package net.minecraft;

public class class_7130 extends class_5778 implements class_7124 {
    /** place: regrow veins (wraps WorldAccess.setBlockState) */
    public static boolean method_41514(class_1936 arg0, class_2338 arg1, class_2680 arg2, java.util.Collection<class_2350> arg3) {
        throw new UnsupportedOperationException("stand-in");
    }
    /** convertToBlock: spread (wraps setBlockState) */
    public boolean method_41515(class_7128 arg0, class_1936 arg1, class_2338 arg2, class_5819 arg3) {
        throw new UnsupportedOperationException("stand-in");
    }
}
