// Stand-in for screen.LecternScreenHandler (Minecraft 1.21.11); just enough for the mod to compile and run here.
package net.minecraft;

public class class_3916 extends class_1703 {
    /** getBookItem: book in lectern */
    public class_1799 method_17418() {
        throw new UnsupportedOperationException("stand-in");
    }
}
