// Stand-in for registry.entry.RegistryEntry (Minecraft 1.21.11); just enough for the mod to compile and run here.
package net.minecraft;

public interface class_6880<T> {
    /** value: the registered object (record-component style accessor) */
    default T comp_349() {
        throw new UnsupportedOperationException("stand-in");
    }

  public static class class_6883<T> implements class_6880<T> {
    }
}
