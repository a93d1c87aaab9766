// Stand-in for enchantment.Enchantments (Minecraft 1.21.11); just enough for the mod to compile and run here.
package net.minecraft;

public class class_1893 {
    /** SILK_TOUCH: "minecraft:silk_touch" */
    public static final class_5321<class_1887> field_9099 = null; // TODO
}
