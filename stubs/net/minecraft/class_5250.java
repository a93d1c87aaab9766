// Stand-in for text.MutableText (Minecraft 1.21.11); just enough for the mod to compile and run here.
package net.minecraft;

public final class class_5250 implements class_2561 {
    /** append: append sibling */
    public class_5250 method_10852(class_2561 arg0) {
        throw new UnsupportedOperationException("stand-in");
    }
    /** formatted: apply formatting */
    public class_5250 method_27692(class_124 arg0) {
        throw new UnsupportedOperationException("stand-in");
    }
    /** styled: transform style */
    public class_5250 method_27694(java.util.function.UnaryOperator<class_2583> arg0) {
        throw new UnsupportedOperationException("stand-in");
    }
    /** fillStyle: merge style */
    public class_5250 method_27696(class_2583 arg0) {
        throw new UnsupportedOperationException("stand-in");
    }
}
