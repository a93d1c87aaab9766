// Stand-in for entity.decoration.ItemFrameEntity (Minecraft 1.21.11); just enough for the mod to compile and run here.
package net.minecraft;

public class class_1533 extends class_1530 {
    /** getHeldItemStack: framed item (EMPTY if none) */
    public class_1799 method_6940() {
        throw new UnsupportedOperationException("stand-in");
    }
    /** getRotation: item rotation 0..7 */
    public int method_6934() {
        throw new UnsupportedOperationException("stand-in");
    }
}
