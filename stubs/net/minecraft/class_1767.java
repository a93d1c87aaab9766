// Stand-in for util.DyeColor (Minecraft 1.21.11); just enough for the mod to compile and run here.
package net.minecraft;

public enum class_1767 implements class_3542 {
    ;
    /** getSignColor: RGB used for sign text */
    public int method_16357() {
        throw new UnsupportedOperationException("stand-in");
    }
}
