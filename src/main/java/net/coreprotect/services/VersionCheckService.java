package net.coreprotect.services;

import java.util.logging.Logger;

import net.coreprotect.fabric.adapter.FabricAdapters;
import net.coreprotect.language.Phrase;
import net.coreprotect.util.VersionUtils;

/** Decides at startup whether this build can run on the game it was loaded into. */
public final class VersionCheckService {

    private VersionCheckService() {
    }

    /**
     * Refuses a game older than the version the build was made for, and one whose version cannot
     * be read. Newer games are accepted: the mixin plugin picks their variants.
     */
    public static boolean performVersionChecks(Logger logger) {
        String running = FabricAdapters.get().minecraftVersion().raw();
        String target = VersionUtils.normalizeMinecraftVersion(BuildMetadata.targetMinecraftVersion());
        String normalized = VersionUtils.normalizeMinecraftVersion(running);
        // A running version without a dot is unknown or a snapshot name, which cannot be compared.
        if (!normalized.contains(".") || VersionUtils.newVersion(normalized, target)) {
            logger.severe(Phrase.build(Phrase.VERSION_REQUIRED, running, target));
            return false;
        }
        return true;
    }
}
