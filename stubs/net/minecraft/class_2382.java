// Stand-in for util.math.Vec3i (Minecraft 1.21.11); just enough for the mod to compile and run here.
package net.minecraft;

public class class_2382 {
    /** getX: x coordinate */
    public int method_10263() {
        throw new UnsupportedOperationException("stand-in");
    }
    /** getY: y coordinate */
    public int method_10264() {
        throw new UnsupportedOperationException("stand-in");
    }
    /** getZ: z coordinate */
    public int method_10260() {
        throw new UnsupportedOperationException("stand-in");
    }
}
