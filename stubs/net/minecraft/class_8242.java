// Stand-in for block.entity.SignText (Minecraft 1.21.11); just enough for the mod to compile and run here.
package net.minecraft;

public final class class_8242 {
    /** getMessage: line (index, filtered) */
    public class_2561 method_49859(int arg0, boolean arg1) {
        throw new UnsupportedOperationException("stand-in");
    }
    /** getColor: dye colour */
    public class_1767 method_49872() {
        throw new UnsupportedOperationException("stand-in");
    }
    /** isGlowing: glowing */
    public boolean method_49856() {
        throw new UnsupportedOperationException("stand-in");
    }
}
