// Stand-in for world.HeightLimitView (Minecraft 1.21.11); just enough for the mod to compile and run here.
package net.minecraft;

public interface class_5539 {
    /** getTopYInclusive: highest buildable y */
    default int method_31600() {
        throw new UnsupportedOperationException("stand-in");
    }
    /** getBottomY: lowest y */
    default int method_31607() {
        throw new UnsupportedOperationException("stand-in");
    }
}
