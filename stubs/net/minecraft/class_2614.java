// Stand-in for block.entity.HopperBlockEntity (Minecraft 1.21.11); just enough for the mod to compile and run here.
package net.minecraft;

public class class_2614 extends class_2586 implements class_2615 {
    /** transfer: move stack; returns remainder (HEAD/RETURN) */
    public static class_1799 method_11260(class_1263 arg0, class_1263 arg1, class_1799 arg2, class_2350 arg3) {
        throw new UnsupportedOperationException("stand-in");
    }
    /** extract: pick up item entity (HEAD/RETURN) */
    public static boolean method_11247(class_1263 arg0, class_1542 arg1) {
        throw new UnsupportedOperationException("stand-in");
    }
}
