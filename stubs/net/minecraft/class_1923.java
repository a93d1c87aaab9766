// Stand-in for util.math.ChunkPos (Minecraft 1.21.11); just enough for the mod to compile and run here.
package net.minecraft;

public class class_1923 {
    /** x: chunk x */
    public int field_9181;
    /** z: chunk z */
    public int field_9180;
}
