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
     * Refuses a game older than the minor line the build was made for (1.21 for a 1.21.11 build),
     * and one whose version cannot be read. Older patches of that line and newer games are
     * accepted: the version adapters and the mixin plugin pick their variants.
     */
    public static boolean performVersionChecks(Logger logger) {
        String running = FabricAdapters.get().minecraftVersion().raw();
        String target = VersionUtils.normalizeMinecraftVersion(BuildMetadata.targetMinecraftVersion());
        String[] targetParts = target.split("\\.");
        // Keeps only the first two parts, so a 1.21.11 target gives a minimum of "1.21". A target
        // with fewer than two parts is used whole.
        String minimum = targetParts.length >= 2 ? targetParts[0] + "." + targetParts[1] : target;
        String normalized = VersionUtils.normalizeMinecraftVersion(running);
        // A running version without a dot is unknown or a snapshot name, which cannot be compared.
        if (!normalized.contains(".") || VersionUtils.newVersion(normalized, minimum)) {
            // The message shows the version as the game reports it, not the normalized form used
            // for the comparison.
            logger.severe(Phrase.build(Phrase.VERSION_REQUIRED, running, minimum));
            return false;
        }
        return true;
    }
}
