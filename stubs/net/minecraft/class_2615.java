// Stand-in for block.entity.Hopper (Minecraft 1.21.11); just enough for the mod to compile and run here.
package net.minecraft;

public interface class_2615 extends class_1263 {
    /** getHopperX: x */
    default double method_11266() {
        throw new UnsupportedOperationException("stand-in");
    }
    /** getHopperY: y */
    default double method_11264() {
        throw new UnsupportedOperationException("stand-in");
    }
    /** getHopperZ: z */
    default double method_11265() {
        throw new UnsupportedOperationException("stand-in");
    }
}
