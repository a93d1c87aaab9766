package net.coreprotect.services;

import java.util.logging.Level;
import java.util.logging.Logger;

import net.coreprotect.language.Phrase;

/** Stops the mod when the server stops. */
public final class ShutdownService {

    private static final String MOD_NAME = "CoreProtect Fabric";

    private ShutdownService() {
    }

    /**
     * Never throws, since it runs inside the server's stopping event. The background loops (cache,
     * network) run while the server-running flag is set, so it is cleared first; the runtime then
     * flushes the consumer and closes the database.
     */
    public static void safeShutdown(CoreProtectRuntime runtime, Logger logger) {
        // Cleared before the null check, so the background loops stop even when there is no
        // runtime to disable.
        RuntimeFlags.setServerRunning(false);
        if (runtime == null) {
            return;
        }
        try {
            runtime.disable();
            if (logger != null) {
                logger.info(Phrase.build(Phrase.DISABLE_SUCCESS, MOD_NAME));
            }
        }
        catch (Exception e) {
            // A failed disable is logged but not rethrown; the logger may be absent, so it is
            // checked before each use.
            if (logger != null) {
                logger.log(Level.SEVERE, Phrase.build(Phrase.SHUTDOWN_FAILED, MOD_NAME), e);
            }
        }
    }
}
