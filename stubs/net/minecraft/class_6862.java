// Stand-in for registry.tag.TagKey (Minecraft 1.21.11); just enough for the mod to compile and run here.
package net.minecraft;

public record class_6862<T>() {
    /** of: tag key from registry key + id */
    public static <T> class_6862<T> method_40092(class_5321<? extends class_2378<T>> arg0, class_2960 arg1) {
        throw new UnsupportedOperationException("stand-in");
    }
}
