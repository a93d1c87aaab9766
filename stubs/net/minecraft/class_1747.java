// Stand-in for item.BlockItem (Minecraft 1.21.11); just enough for the mod to compile and run here.
package net.minecraft;

public class class_1747 extends class_1792 {
    /** getBlock: placed block */
    public class_2248 method_7711() {
        throw new UnsupportedOperationException("stand-in");
    }
}
