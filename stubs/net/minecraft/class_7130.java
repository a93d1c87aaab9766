// Stand-in for Minecraft's SculkVeinBlock: mixin target.
package net.minecraft;

public class class_7130 extends class_5778 implements class_7124 {
    public static boolean method_41514(class_1936 arg0, class_2338 arg1, class_2680 arg2, java.util.Collection<class_2350> arg3) {
        // Throws here, where the game's method returns normally.
        throw new UnsupportedOperationException("stand-in");
    }
    public boolean method_41515(class_7128 arg0, class_1936 arg1, class_2338 arg2, class_5819 arg3) {
        throw new UnsupportedOperationException("stand-in");
    }

    @Override
    public void method_41468(class_1936 arg0, class_2680 arg1, class_2338 arg2, class_5819 arg3) {
        class_7124.super.method_41468(arg0, arg1, arg2, arg3);
    }
}
