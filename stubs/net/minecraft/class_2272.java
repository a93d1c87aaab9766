// Stand-in for block.CakeBlock (Minecraft 1.21.11); just enough for the mod to compile and run here.
package net.minecraft;

public class class_2272 extends class_2248 {
    /** BITES: bites 0..6 (0 = whole cake) */
    public static final class_2758 field_10739 = null; // TODO
}
