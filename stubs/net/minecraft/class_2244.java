// Stand-in for block.BedBlock (Minecraft 1.21.11); just enough for the mod to compile and run here.
package net.minecraft;

public class class_2244 extends class_2383 {
    /** PART: HEAD/FOOT property */
    public static final class_2754<class_2742> field_9967 = null; // TODO
}
