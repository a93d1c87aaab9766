// Stand-in for state.property.Property (Minecraft 1.21.11); just enough for the mod to compile and run here.
package net.minecraft;

public abstract class class_2769<T extends Comparable<T>> {
    /** getName: property name ("facing") */
    public String method_11899() {
        throw new UnsupportedOperationException("stand-in");
    }
    /** name: value's serialised name ("north") */
    public String method_11901(T arg0) {
        throw new UnsupportedOperationException("stand-in");
    }
}
