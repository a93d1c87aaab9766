// Stand-in for util.Nameable (Minecraft 1.21.11); just enough for the mod to compile and run here.
package net.minecraft;

public interface class_1275 {
    /** getName: display name (getString() read) */
    default class_2561 method_5477() {
        throw new UnsupportedOperationException("stand-in");
    }
    /** getCustomName: custom name or null */
    default class_2561 method_5797() {
        throw new UnsupportedOperationException("stand-in");
    }
}
