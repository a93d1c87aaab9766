// Stand-in for util.ErrorReporter (Minecraft 1.21.11); just enough for the mod to compile and run here.
package net.minecraft;

public interface class_8942 {
    /** EMPTY: reflective (1.21.6+ constant; name inferred) */
    public static class_8942 field_60348 = null; // TODO
}
