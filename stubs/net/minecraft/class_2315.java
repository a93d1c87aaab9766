// Stand-in for block.DispenserBlock (Minecraft 1.21.11); just enough for the mod to compile and run here.
package net.minecraft;

public class class_2315 extends class_2248 {
    /** FACING: facing (6 directions) */
    public static final class_2754<class_2350> field_10918 = null; // TODO
    /** dispense: dispense one item (mixin HEAD/RETURN + wraps DispenserBehavior.dispense) */
    public void method_10012(class_3218 arg0, class_2680 arg1, class_2338 arg2) {
        throw new UnsupportedOperationException("stand-in");
    }
}
