// Stand-in for block.entity.CrafterBlockEntity (Minecraft 1.21.11); just enough for the mod to compile and run here.
package net.minecraft;

public class class_8887 extends class_2586 implements class_8566 {
    /** tickCrafting: crafter tick (HEAD/RETURN) */
    public static void method_54481(class_1937 arg0, class_2338 arg1, class_2680 arg2, class_8887 arg3) {
        throw new UnsupportedOperationException("stand-in");
    }
}
