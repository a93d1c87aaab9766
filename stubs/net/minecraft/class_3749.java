// Stand-in for block.LanternBlock (Minecraft 1.21.11); just enough for the mod to compile and run here.
package net.minecraft;

public class class_3749 extends class_2248 {
    /** HANGING: hanging from ceiling */
    public static final class_2746 field_16545 = null; // TODO
}
