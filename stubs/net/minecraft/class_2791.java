// Stand-in for world.chunk.Chunk (Minecraft 1.21.11); just enough for the mod to compile and run here.
package net.minecraft;

public abstract class class_2791 {
    /** getPos: chunk pos */
    public class_1923 method_12004() {
        throw new UnsupportedOperationException("stand-in");
    }
}
