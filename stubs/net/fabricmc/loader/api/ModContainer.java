// Stand-in for net.fabricmc.loader.api.ModContainer (net.fabricmc.loader.api); just enough for the mod to compile and run here.
package net.fabricmc.loader.api;

public interface ModContainer {
    /** getMetadata: metadata */
    default net.fabricmc.loader.api.metadata.ModMetadata getMetadata() {
        throw new UnsupportedOperationException("stand-in");
    }
}
