// Stand-in for block.dispenser.DispenserBehavior (Minecraft 1.21.11); just enough for the mod to compile and run here.
package net.minecraft;

public interface class_2357 {
    /** dispense: plain (unobfuscated) name; WrapOperation target inside DispenserBlock.dispense */
    class_1799 dispense(class_2342 arg0, class_1799 arg1);
}
