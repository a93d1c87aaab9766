// Stand-in for state.property.Properties (Minecraft 1.21.11); just enough for the mod to compile and run here.
package net.minecraft;

public class class_2741 {
    /** HORIZONTAL_FACING: horizontal facing */
    public static final class_2754<class_2350> field_12481 = null; // TODO
    /** WATERLOGGED: waterlogged */
    public static final class_2746 field_12508 = null; // TODO
    /** FACING: facing */
    public static final class_2754<class_2350> field_12525 = null; // TODO
    /** DOUBLE_BLOCK_HALF: UPPER/LOWER */
    public static final class_2754<class_2756> field_12533 = null; // TODO
    /** LIT: lit */
    public static final class_2746 field_12548 = null; // TODO
    /** BLOCK_FACE: FLOOR/WALL/CEILING */
    public static final class_2754<class_2738> field_12555 = null; // TODO
}
