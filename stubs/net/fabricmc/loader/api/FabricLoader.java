// Stand-in for Fabric loader's FabricLoader: the one stand-in loader set up by StandInLoader.start.
package net.fabricmc.loader.api;

import java.nio.file.Path;
import java.util.Optional;

import net.fabricmc.loader.impl.StandInLoader;

public interface FabricLoader {
    static FabricLoader getInstance() {
        return StandInLoader.INSTANCE;
    }

    Optional<ModContainer> getModContainer(String id);

    Path getConfigDir();

    MappingResolver getMappingResolver();

    boolean isModLoaded(String id);
}
