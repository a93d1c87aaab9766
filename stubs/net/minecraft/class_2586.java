// Stand-in for block.entity.BlockEntity (Minecraft 1.21.11); just enough for the mod to compile and run here.
package net.minecraft;

public abstract class class_2586 {
    /** hasWorld: attached to a world */
    public boolean method_11002() {
        throw new UnsupportedOperationException("stand-in");
    }
    /** getWorld: world (non-null when hasWorld) */
    public class_1937 method_10997() {
        throw new UnsupportedOperationException("stand-in");
    }
    /** getPos: position */
    public class_2338 method_11016() {
        throw new UnsupportedOperationException("stand-in");
    }
    /** getCachedState: block state */
    public class_2680 method_11010() {
        throw new UnsupportedOperationException("stand-in");
    }
    /** createNbtWithIdentifyingData: full NBT incl. id (called with world.getRegistryManager()) */
    public class_2487 method_38242(class_7225.class_7874 arg0) {
        throw new UnsupportedOperationException("stand-in");
    }
}
