// Stand-in for NbtWriteView (Minecraft 1.21.11); just enough for the mod to compile and run here.
package net.minecraft;

public class class_11362 implements class_11372 {
    /** create: reflective: create(ErrorReporter, WrapperLookup) */
    public static class_11362 method_71459(class_8942 arg0, class_7225.class_7874 arg1) {
        throw new UnsupportedOperationException("stand-in");
    }
    /** getNbt: reflective: built compound */
    public class_2487 method_71475() {
        throw new UnsupportedOperationException("stand-in");
    }
}
