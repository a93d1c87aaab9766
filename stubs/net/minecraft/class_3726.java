// Stand-in for block.ShapeContext (Minecraft 1.21.11); just enough for the mod to compile and run here.
package net.minecraft;

public interface class_3726 {
    /** absent: context without entity */
    static class_3726 method_16194() {
        throw new UnsupportedOperationException("stand-in");
    }
}
