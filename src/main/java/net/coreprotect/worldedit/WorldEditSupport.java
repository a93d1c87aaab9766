/*
 * Entry point for WorldEdit features. Every method first checks that the worldedit mod is loaded,
 * and registerIfAvailable, isInitialized and selection reach FabricWorldEditIntegration only when
 * that check passes. Each call into the integration catches NoClassDefFoundError and
 * ExceptionInInitializerError, turning link or static-initialization failures into a warning,
 * false or null.
 */
package net.coreprotect.worldedit;

import net.coreprotect.CoreProtect;
import net.coreprotect.platform.PlatformSender;
import net.fabricmc.loader.api.FabricLoader;

public final class WorldEditSupport {
    private WorldEditSupport() {
    }

    public static void registerIfAvailable() {
        if (!isWorldEditLoaded()) {
            return;
        }
        try {
            FabricWorldEditIntegration.register();
        }
        catch (NoClassDefFoundError | ExceptionInInitializerError error) {
            CoreProtect.LOGGER.warn("Unable to initialize WorldEdit logging.", error);
        }
    }

    public static boolean isWorldEditLoaded() {
        return FabricLoader.getInstance().isModLoaded("worldedit");
    }

    /**
     * Reports false when the mod is absent, without touching the integration class.
     */
    public static boolean isInitialized() {
        if (!isWorldEditLoaded()) {
            return false;
        }
        try {
            return FabricWorldEditIntegration.isInitialized();
        }
        catch (NoClassDefFoundError | ExceptionInInitializerError error) {
            return false;
        }
    }

    public static WorldEditSelection selection(PlatformSender sender) {
        if (!isWorldEditLoaded()) {
            return null;
        }
        try {
            return FabricWorldEditIntegration.selection(sender);
        }
        catch (NoClassDefFoundError | ExceptionInInitializerError error) {
            return null;
        }
    }
}
