/*
 * Holds the process-wide adapter, built for UNKNOWN at class load and replaced by init with one
 * chosen from the loader's Minecraft version.
 */
package net.coreprotect.fabric.adapter;

import net.coreprotect.CoreProtect;
import net.fabricmc.loader.api.FabricLoader;

/** Static access point for the active Fabric version adapter. */
public final class FabricAdapters {
    /**
     * Volatile so the adapter swapped in by init is visible to threads that call get afterwards.
     */
    private static volatile FabricVersionAdapter adapter = FabricVersionAdapters.create(FabricVersion.UNKNOWN);

    private FabricAdapters() {}

    public static void init(FabricLoader loader) {
        FabricVersion version = FabricVersion.fromLoader(loader);
        adapter = FabricVersionAdapters.create(version);
        CoreProtect.LOGGER.info("Loaded CoreProtect Fabric adapter for Minecraft {}.", adapter.minecraftVersion().raw());
    }

    public static FabricVersionAdapter get() {
        return adapter;
    }
}
