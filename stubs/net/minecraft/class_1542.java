// Stand-in for entity.ItemEntity (Minecraft 1.21.11); just enough for the mod to compile and run here.
package net.minecraft;

public class class_1542 extends class_1297 implements class_8046 {
    /** getStack: item stack (shrinks on pickup) */
    public class_1799 method_6983() {
        throw new UnsupportedOperationException("stand-in");
    }
}
