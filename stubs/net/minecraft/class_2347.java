// Stand-in for Minecraft's ItemDispenserBehavior: supertype of the bonemeal behaviours.
package net.minecraft;

public class class_2347 implements class_2357 {
    public class_1799 dispense(class_2342 arg0, class_1799 arg1) {
        throw new UnsupportedOperationException("stand-in");
    }
    public class_1799 method_10135(class_2342 arg0, class_1799 arg1) {
        throw new UnsupportedOperationException("stand-in");
    }
}
