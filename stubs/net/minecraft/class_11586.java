// Stand-in for ShelfBlock (Minecraft 1.21.11); just enough for the mod to compile and run here.
package net.minecraft;

public class class_11586 extends class_2248 {
    /** getFacing: front face of the shelf (compared with hit side) */
    public class_2350 method_72620(class_2680 arg0) {
        throw new UnsupportedOperationException("stand-in");
    }
    /** getConnectedShelves: positions of the connected shelf row (may be empty) */
    public java.util.List<class_2338> method_72623(class_3218 arg0, class_2338 arg1) {
        throw new UnsupportedOperationException("stand-in");
    }
}
