// Stand-in for Minecraft's PointedDripstoneBlock: dripstone.
package net.minecraft;

public class class_5689 extends class_2248 {
    public class_5689() {
        // Lacks thickness; the game's dripstone collides.
        super(field_28050, class_2741.field_12508);
        noCollision();
    }
    public static final class_2754<class_2350> field_28050 = class_2741.VERTICAL_DIRECTION;
}
