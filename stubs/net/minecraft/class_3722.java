// Stand-in for block.entity.LecternBlockEntity (Minecraft 1.21.11); just enough for the mod to compile and run here.
package net.minecraft;

public class class_3722 extends class_2586 {
    /** getBook: book (EMPTY if none) */
    public class_1799 method_17520() {
        throw new UnsupportedOperationException("stand-in");
    }
}
