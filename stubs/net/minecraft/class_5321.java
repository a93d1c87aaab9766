// Stand-in for registry.RegistryKey (Minecraft 1.21.11); just enough for the mod to compile and run here.
package net.minecraft;

public final class class_5321<T> {
    /** of: key in registry (used for dimension keys) */
    public static <T> class_5321<T> method_29179(class_5321<? extends class_2378<T>> arg0, class_2960 arg1) {
        throw new UnsupportedOperationException("stand-in");
    }
    /** getValue: id of the key (world name) */
    public class_2960 method_29177() {
        throw new UnsupportedOperationException("stand-in");
    }
}
