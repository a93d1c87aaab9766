// Stand-in for Minecraft's DispenserBehavior: dispenser behaviour; anonymous subclasses $11/$13/$18 are string mixin targets.
package net.minecraft;

public interface class_2357 {
    class_1799 dispense(class_2342 arg0, class_1799 arg1);
}
