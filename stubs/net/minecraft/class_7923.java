// Stand-in for registry.Registries (Minecraft 1.21.11); just enough for the mod to compile and run here.
package net.minecraft;

public class class_7923 {
    /** BLOCK: blocks (id <-> Block) */
    public static final class_7922<class_2248> field_41175 = null; // TODO
    /** ITEM: items (id <-> Item) */
    public static final class_7922<class_1792> field_41178 = null; // TODO
    /** ENTITY_TYPE: entity types */
    public static final class_7922<class_1299<?>> field_41177 = null; // TODO
    /** FLUID: fluids */
    public static final class_7922<class_3611> field_41173 = null; // TODO
}
