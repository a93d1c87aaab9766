// Stand-in for block.Block (Minecraft 1.21.11); just enough for the mod to compile and run here.
package net.minecraft;

public class class_2248 extends class_4970 {
    /** getDefaultState: default state */
    public class_2680 method_9564() {
        throw new UnsupportedOperationException("stand-in");
    }
    /** getPlacementState: state the block would place for a context (may be null) */
    public class_2680 method_9605(class_1750 arg0) {
        throw new UnsupportedOperationException("stand-in");
    }
}
