// Stand-in for net.fabricmc.loader.api.FabricLoader (net.fabricmc.loader.api); just enough for the mod to compile and run here.
package net.fabricmc.loader.api;

public interface FabricLoader {
    /** getInstance: singleton */
    static net.fabricmc.loader.api.FabricLoader getInstance() {
        throw new UnsupportedOperationException("stand-in");
    }
    /** getModContainer: own container ("coreprotect"); orElseThrow */
    default java.util.Optional<net.fabricmc.loader.api.ModContainer> getModContainer(String arg0) {
        throw new UnsupportedOperationException("stand-in");
    }
    /** getConfigDir: config dir (data folder = configDir/CoreProtect) */
    default java.nio.file.Path getConfigDir() {
        throw new UnsupportedOperationException("stand-in");
    }
    /** getMappingResolver: intermediary -> runtime names */
    default net.fabricmc.loader.api.MappingResolver getMappingResolver() {
        throw new UnsupportedOperationException("stand-in");
    }
    /** isModLoaded: "worldedit" presence */
    default boolean isModLoaded(String arg0) {
        throw new UnsupportedOperationException("stand-in");
    }
}
