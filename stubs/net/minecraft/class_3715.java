// Stand-in for block.LecternBlock (Minecraft 1.21.11); just enough for the mod to compile and run here.
package net.minecraft;

public class class_3715 extends class_2248 {
    /** HAS_BOOK: has book */
    public static final class_2746 field_17366 = null; // TODO
}
