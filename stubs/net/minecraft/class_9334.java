// Stand-in for component.DataComponentTypes (Minecraft 1.21.11); just enough for the mod to compile and run here.
package net.minecraft;

public class class_9334 {
    /** EQUIPPABLE: equippable component (1.21.2+) */
    public static final class_9331<class_10192> field_54196 = null; // TODO
}
