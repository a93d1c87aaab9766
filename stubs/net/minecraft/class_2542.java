// Stand-in for Minecraft's TurtleEggBlock: mixin target.
package net.minecraft;

public class class_2542 extends class_2248 {
    /**
     * Both throw here; the game breaks eggs.
     */
    public void method_10834(class_1937 arg0, class_2680 arg1, class_2338 arg2, class_1297 arg3, int arg4) {
        throw new UnsupportedOperationException("stand-in");
    }
    public void method_10833(class_1937 arg0, class_2338 arg1, class_2680 arg2) {
        throw new UnsupportedOperationException("stand-in");
    }
}
