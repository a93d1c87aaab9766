// Stand-in for Minecraft's TntBlock: mixin target.
package net.minecraft;

public class class_2530 extends class_2248 {
    public static boolean method_10737(class_1937 arg0, class_2338 arg1, class_1309 arg2) {
        throw new UnsupportedOperationException("stand-in");
    }
}
