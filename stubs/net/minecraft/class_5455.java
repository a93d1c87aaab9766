// Stand-in for registry.DynamicRegistryManager (Minecraft 1.21.11); just enough for the mod to compile and run here.
package net.minecraft;

public interface class_5455 extends class_7225.class_7874 {
    /** getOrThrow: registry for key (1.21.3 name "get") */
    default <E> class_2378<E> method_30530(class_5321<? extends class_2378<? extends E>> arg0) {
        throw new UnsupportedOperationException("stand-in");
    }

  public interface class_6890 extends class_5455 {
    }
}
