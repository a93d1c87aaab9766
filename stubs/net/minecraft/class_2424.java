// Stand-in for world.dimension.NetherPortal (Minecraft 1.21.11); just enough for the mod to compile and run here.
package net.minecraft;

public class class_2424 {
    /** lowerCorner: @Shadow final */
    public class_2338 field_11316;
    /** negativeDir: @Shadow final (width direction) */
    public class_2350 field_11314;
    /** height: @Shadow final */
    public int field_11312;
    /** width: @Shadow final */
    public int field_11311;
    /** createPortal: fill portal blocks (HEAD/RETURN) */
    public void method_10363(class_1936 arg0) {
        throw new UnsupportedOperationException("stand-in");
    }
}
