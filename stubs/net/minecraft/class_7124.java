// Stand-in for Minecraft's SculkSpreadable: sculk spread behaviour.
package net.minecraft;

public interface class_7124 {
    default void method_41468(class_1936 arg0, class_2680 arg1, class_2338 arg2, class_5819 arg3) {
        throw new UnsupportedOperationException("stand-in");
    }
}
