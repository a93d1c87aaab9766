// Stand-in for block.HopperBlock (Minecraft 1.21.11); just enough for the mod to compile and run here.
package net.minecraft;

public class class_2377 extends class_2248 {
    /** FACING: output direction */
    public static final class_2754<class_2350> field_11129 = null; // TODO
}
