// Stand-in for Minecraft's Fluid: a fluid type, registered in Registries.FLUID.
package net.minecraft;

public abstract class class_3611 {
    /** The state of this fluid as a source, or the empty state for the empty fluid. */
    public abstract class_3610 still();

    @Override
    public String toString() {
        return "Fluid{" + class_7923.field_41173.method_10221(this) + "}";
    }
}
