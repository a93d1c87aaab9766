// Stand-in for block.dispenser.ItemDispenserBehavior (Minecraft 1.21.11); just enough for the mod to compile and run here.
package net.minecraft;

public class class_2347 implements class_2357 {
    /** dispense: implements DispenserBehavior.dispense (final in vanilla; not called by the mod) */
    public class_1799 dispense(class_2342 arg0, class_1799 arg1) {
        throw new UnsupportedOperationException("stand-in");
    }
    /** dispenseSilently: mixin method name in class_2357$11/$13/$18 */
    public class_1799 method_10135(class_2342 arg0, class_1799 arg1) {
        throw new UnsupportedOperationException("stand-in");
    }
}
