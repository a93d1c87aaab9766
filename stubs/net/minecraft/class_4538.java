// Stand-in for world.WorldView (Minecraft 1.21.11); just enough for the mod to compile and run here.
package net.minecraft;

public interface class_4538 extends class_1922, class_5539 {
    /** isClient: false on server worlds (code skips logging when true) */
    default boolean method_8608() {
        throw new UnsupportedOperationException("stand-in");
    }
    /** isChunkLoaded: chunk at pos loaded */
    default boolean method_22340(class_2338 arg0) {
        throw new UnsupportedOperationException("stand-in");
    }
    /** getRegistryManager: dynamic registries (enchantments) */
    default class_5455 method_30349() {
        throw new UnsupportedOperationException("stand-in");
    }
}
