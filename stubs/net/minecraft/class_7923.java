// Stand-in for Minecraft's Registries: the built-in registries, filled with the stand-in content
// the first time one of them is read (StandInRegistry.bootstrap).
package net.minecraft;

public class class_7923 {
    public static final StandInRegistry<class_2248> field_41175 = new StandInRegistry<>(class_7924.field_41254);
    public static final StandInRegistry<class_1792> field_41178 = new StandInRegistry<>(class_7924.field_41197);
    public static final StandInRegistry<class_1299<?>> field_41177 =
            new StandInRegistry<>(class_5321.ofRegistry(class_2960.method_60656("entity_type")));
    public static final StandInRegistry<class_3611> field_41173 =
            new StandInRegistry<>(class_5321.ofRegistry(class_2960.method_60656("fluid")));
}
