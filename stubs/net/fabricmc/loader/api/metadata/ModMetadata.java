// Stand-in for net.fabricmc.loader.api.metadata.ModMetadata (net.fabricmc.loader.api.metadata); just enough for the mod to compile and run here.
package net.fabricmc.loader.api.metadata;

public interface ModMetadata {
    /** getName: display name (chat prefix "CoreProtect") */
    default String getName() {
        throw new UnsupportedOperationException("stand-in");
    }
}
