// Stand-in for Minecraft's DispenserBlock: dispenser; mixin target.
package net.minecraft;

public class class_2315 extends class_2248 {
    public class_2315() {
        super(field_10918, class_2741.POWERED);
    }
    public static final class_2754<class_2350> field_10918 = class_2741.field_12525;
    /**
     * Throws here; the game dispenses an item.
     */
    public void method_10012(class_3218 arg0, class_2680 arg1, class_2338 arg2) {
        throw new UnsupportedOperationException("stand-in");
    }
}
