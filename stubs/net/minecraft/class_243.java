// Stand-in for util.math.Vec3d (Minecraft 1.21.11); just enough for the mod to compile and run here.
package net.minecraft;

public class class_243 implements class_2374 {
    /** x: x */
    public double field_1352;
    /** y: y */
    public double field_1351;
    /** z: z */
    public double field_1350;
}
