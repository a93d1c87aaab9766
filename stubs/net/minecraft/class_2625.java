// Stand-in for block.entity.SignBlockEntity (Minecraft 1.21.11); just enough for the mod to compile and run here.
package net.minecraft;

public class class_2625 extends class_2586 {
    /** getFrontText: front text */
    public class_8242 method_49853() {
        throw new UnsupportedOperationException("stand-in");
    }
    /** getBackText: back text */
    public class_8242 method_49854() {
        throw new UnsupportedOperationException("stand-in");
    }
    /** isWaxed: waxed */
    public boolean method_49855() {
        throw new UnsupportedOperationException("stand-in");
    }
}
