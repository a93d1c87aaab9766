// Stand-in for nbt.NbtList (Minecraft 1.21.11); just enough for the mod to compile and run here.
package net.minecraft;

public final class class_2499 extends java.util.AbstractList<class_2520> implements class_2520 {
    /** size: List.size */
    public int size() {
        throw new UnsupportedOperationException("stand-in");
    }
    /** get: List.get (not called; only because it is an AbstractList) */
    public class_2520 get(int arg0) {
        throw new UnsupportedOperationException("stand-in");
    }
}
