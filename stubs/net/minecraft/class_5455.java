// Stand-in for Minecraft's DynamicRegistryManager: registries looked up by their key.
package net.minecraft;

public interface class_5455 extends class_7225.class_7874 {
    <E> class_2378<E> method_30530(class_5321<? extends class_2378<? extends E>> key);

    interface class_6890 extends class_5455 {
    }
}
