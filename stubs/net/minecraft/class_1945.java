// Stand-in for world.ModifiableWorld (Minecraft 1.21.11); just enough for the mod to compile and run here.
package net.minecraft;

public interface class_1945 {
    /** setBlockState: set state with update flags; true if changed */
    default boolean method_8652(class_2338 arg0, class_2680 arg1, int arg2) {
        throw new UnsupportedOperationException("stand-in");
    }
    /** removeBlock: set to air/fluid; true if changed */
    default boolean method_8650(class_2338 arg0, boolean arg1) {
        throw new UnsupportedOperationException("stand-in");
    }
    /** breakBlock: break (drop?, breaking entity); true if changed */
    default boolean method_8651(class_2338 arg0, boolean arg1, class_1297 arg2) {
        throw new UnsupportedOperationException("stand-in");
    }
}
