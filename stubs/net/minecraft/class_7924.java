// Stand-in for registry.RegistryKeys (Minecraft 1.21.11); just enough for the mod to compile and run here.
package net.minecraft;

public class class_7924 {
    /** WORLD: "minecraft:dimension" */
    public static final class_5321<class_2378<class_1937>> field_41223 = null; // TODO
    /** BLOCK: "minecraft:block" (TagKey.of for block tags) */
    public static final class_5321<class_2378<class_2248>> field_41254 = null; // TODO
    /** ITEM: "minecraft:item" (bundles tag) */
    public static final class_5321<class_2378<class_1792>> field_41197 = null; // TODO
    /** ENCHANTMENT: "minecraft:enchantment" */
    public static final class_5321<class_2378<class_1887>> field_41265 = null; // TODO
}
