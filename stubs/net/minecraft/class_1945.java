// Stand-in for Minecraft's ModifiableWorld: changes blocks.
package net.minecraft;

public interface class_1945 {
    /** Sets the state; true when the block there changed. */
    boolean method_8652(class_2338 pos, class_2680 state, int flags);

    /** Replaces the block with the fluid it held (or air); true when it changed. */
    boolean method_8650(class_2338 pos, boolean move);

    /** Breaks the block like a player or mob would; true when something was broken. */
    boolean method_8651(class_2338 pos, boolean drop, class_1297 breaker);
}
