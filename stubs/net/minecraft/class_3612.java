// Stand-in for fluid.Fluids (Minecraft 1.21.11); just enough for the mod to compile and run here.
package net.minecraft;

public class class_3612 {
    /** EMPTY: "minecraft:empty" */
    public static final class_3611 field_15906 = null; // TODO
}
