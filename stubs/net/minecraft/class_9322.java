// Stand-in for component.ComponentHolder (Minecraft 1.21.11); just enough for the mod to compile and run here.
package net.minecraft;

public interface class_9322 {
    /** get: component value or null (declared owner inferred) */
    default <T> T method_58694(class_9331<? extends T> arg0) {
        throw new UnsupportedOperationException("stand-in");
    }
}
