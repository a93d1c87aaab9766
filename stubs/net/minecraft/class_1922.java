// Stand-in for world.BlockView (Minecraft 1.21.11); just enough for the mod to compile and run here.
package net.minecraft;

public interface class_1922 {
    /** getBlockState: block state at position (never null in vanilla; AIR when empty) */
    default class_2680 method_8320(class_2338 arg0) {
        throw new UnsupportedOperationException("stand-in");
    }
    /** getBlockEntity: block entity at position or null */
    default class_2586 method_8321(class_2338 arg0) {
        throw new UnsupportedOperationException("stand-in");
    }
}
