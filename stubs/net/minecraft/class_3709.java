// Stand-in for block.BellBlock (Minecraft 1.21.11); just enough for the mod to compile and run here.
package net.minecraft;

public class class_3709 extends class_2248 {
    /** FACING: facing */
    public static final class_2754<class_2350> field_16324 = null; // TODO
    /** ATTACHMENT: FLOOR/CEILING/SINGLE_WALL/DOUBLE_WALL */
    public static final class_2754<class_3708> field_16326 = null; // TODO
}
