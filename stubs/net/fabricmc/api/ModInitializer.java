// Stand-in for net.fabricmc.api.ModInitializer (net.fabricmc.api); just enough for the mod to compile and run here.
package net.fabricmc.api;

public interface ModInitializer {
    /** onInitialize: mod init */
    void onInitialize();
}
