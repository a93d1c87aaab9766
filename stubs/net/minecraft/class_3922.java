// Stand-in for block.CampfireBlock (Minecraft 1.21.11); just enough for the mod to compile and run here.
package net.minecraft;

public class class_3922 extends class_2248 {
    /** LIT: lit */
    public static final class_2746 field_17352 = null; // TODO
}
