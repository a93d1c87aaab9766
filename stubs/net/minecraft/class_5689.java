// Stand-in for block.PointedDripstoneBlock (Minecraft 1.21.11); just enough for the mod to compile and run here.
package net.minecraft;

public class class_5689 extends class_2248 {
    /** VERTICAL_DIRECTION: tip direction (UP/DOWN) */
    public static final class_2754<class_2350> field_28050 = null; // TODO
}
