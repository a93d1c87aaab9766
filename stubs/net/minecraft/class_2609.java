// Stand-in for block.entity.AbstractFurnaceBlockEntity (Minecraft 1.21.11); just enough for the mod to compile and run here.
package net.minecraft;

public abstract class class_2609 extends class_2586 implements class_1263 {
    /** tick: 1.21.11 server tick (HEAD/RETURN); old (World,...) descriptor targeted by string */
    public static void method_31651(class_3218 arg0, class_2338 arg1, class_2680 arg2, class_2609 arg3) {
        throw new UnsupportedOperationException("stand-in");
    }
}
