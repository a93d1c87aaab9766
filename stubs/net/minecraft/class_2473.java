// Stand-in for block.SaplingBlock (Minecraft 1.21.11); just enough for the mod to compile and run here.
package net.minecraft;

public class class_2473 extends class_2248 {
    /** STAGE: growth stage 0/1 (read through raw Property cast) */
    public static final class_2758 field_11476 = null; // TODO
    /** generate: tree growth (HEAD/RETURN) */
    public void method_10507(class_3218 arg0, class_2338 arg1, class_2680 arg2, class_5819 arg3) {
        throw new UnsupportedOperationException("stand-in");
    }
}
