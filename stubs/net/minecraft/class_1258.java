// Stand-in for inventory.DoubleInventory (Minecraft 1.21.11); just enough for the mod to compile and run here.
package net.minecraft;

public class class_1258 implements class_1263 {
    /** isPart: contains that half */
    public boolean method_5405(class_1263 arg0) {
        throw new UnsupportedOperationException("stand-in");
    }
}
