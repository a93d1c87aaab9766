// Stand-in for EntityProcessor (Minecraft 1.21.11); just enough for the mod to compile and run here.
package net.minecraft;

public interface class_12259 {
    /** NOP: identity processor (inferred) */
    public static class_12259 field_64130 = null; // TODO
}
