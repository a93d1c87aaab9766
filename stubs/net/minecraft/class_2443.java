// Stand-in for block.RailBlock (Minecraft 1.21.11); just enough for the mod to compile and run here.
package net.minecraft;

public class class_2443 extends class_2248 {
    /** SHAPE: rail shape */
    public static final class_2754<class_2768> field_11369 = null; // TODO
}
