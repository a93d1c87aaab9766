// Stand-in for inventory.Inventory (Minecraft 1.21.11); just enough for the mod to compile and run here.
package net.minecraft;

public interface class_1263 {
    /** size: slot count */
    default int method_5439() {
        throw new UnsupportedOperationException("stand-in");
    }
    /** getStack: stack in slot */
    default class_1799 method_5438(int arg0) {
        throw new UnsupportedOperationException("stand-in");
    }
}
