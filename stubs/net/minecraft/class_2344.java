// Stand-in for block.FarmlandBlock (Minecraft 1.21.11); just enough for the mod to compile and run here.
package net.minecraft;

public class class_2344 extends class_2248 {
    /** setToDirt: trample to dirt (HEAD inject) */
    public static void method_10125(class_1297 arg0, class_2680 arg1, class_1937 arg2, class_2338 arg3) {
        throw new UnsupportedOperationException("stand-in");
    }
}
