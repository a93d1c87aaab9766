// Stand-in for block.HorizontalFacingBlock (Minecraft 1.21.11); just enough for the mod to compile and run here.
package net.minecraft;

public abstract class class_2383 extends class_2248 {
    /** FACING: horizontal facing property (read via BedBlock.FACING too) */
    public static final class_2754<class_2350> field_11177 = null; // TODO
}
