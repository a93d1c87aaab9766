// Stand-in for entity.FallingBlockEntity (Minecraft 1.21.11); just enough for the mod to compile and run here.
package net.minecraft;

public class class_1540 extends class_1297 {
    /** getBlockState: carried block */
    public class_2680 method_6962() {
        throw new UnsupportedOperationException("stand-in");
    }
    /** spawnFromBlock: static factory (mixin RETURN; may return null) */
    public static class_1540 method_40005(class_1937 arg0, class_2338 arg1, class_2680 arg2) {
        throw new UnsupportedOperationException("stand-in");
    }
}
