// Stand-in for Minecraft's HopperBlock: hopper.
package net.minecraft;

public class class_2377 extends class_2248 {
    public class_2377() {
        super(field_11129, class_2741.POWERED);
    }
    public static final class_2754<class_2350> field_11129 = class_2741.HOPPER_FACING;
}
