// Stand-in for util.shape.VoxelShape (Minecraft 1.21.11); just enough for the mod to compile and run here.
package net.minecraft;

public abstract class class_265 {
    /** isEmpty: no boxes */
    public boolean method_1110() {
        throw new UnsupportedOperationException("stand-in");
    }
}
