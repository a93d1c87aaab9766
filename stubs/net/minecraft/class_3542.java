// Stand-in for Minecraft's StringIdentifiable: an enum value with a serialized name.
package net.minecraft;

public interface class_3542 {
    /** The serialized name, e.g. "north". */
    default String method_15434() {
        return ((Enum<?>) this).toString();
    }
}
