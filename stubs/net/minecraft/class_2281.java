// Stand-in for block.ChestBlock (Minecraft 1.21.11); just enough for the mod to compile and run here.
package net.minecraft;

public class class_2281 extends class_2248 {
    /** FACING: chest facing */
    public static final class_2754<class_2350> field_10768 = null; // TODO
    /** CHEST_TYPE: SINGLE/LEFT/RIGHT */
    public static final class_2754<class_2745> field_10770 = null; // TODO
}
