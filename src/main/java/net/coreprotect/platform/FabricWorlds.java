/*
 * Static shortcuts that pass world-name and chunk-coordinate lookups to the adapter, fetching it
 * from FabricAdapters.get() anew on each call.
 */
package net.coreprotect.platform;

import net.coreprotect.fabric.adapter.FabricAdapters;
import net.minecraft.class_1923;
import net.minecraft.class_1937;

public final class FabricWorlds {

    private FabricWorlds() {
    }

    public static String name(class_1937 level) {
        return FabricAdapters.get().worldName(level);
    }

    public static int chunkX(class_1923 pos) {
        return FabricAdapters.get().chunkX(pos);
    }

    public static int chunkZ(class_1923 pos) {
        return FabricAdapters.get().chunkZ(pos);
    }
}
