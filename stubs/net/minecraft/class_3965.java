// Stand-in for util.hit.BlockHitResult (Minecraft 1.21.11); just enough for the mod to compile and run here.
package net.minecraft;

public class class_3965 {
    /** getBlockPos: clicked block */
    public class_2338 method_17777() {
        throw new UnsupportedOperationException("stand-in");
    }
    /** getSide: clicked face */
    public class_2350 method_17780() {
        throw new UnsupportedOperationException("stand-in");
    }
}
