package net.coreprotect.util;

import net.coreprotect.CoreProtect;
import net.coreprotect.config.CoreProtectConfig;
import net.coreprotect.language.Phrase;
import net.coreprotect.services.CoreProtectRuntime;

/**
 * Records unexpected errors in the server console. Nothing is sent anywhere: there is no report
 * host.
 */
public final class ErrorReporter {

    private ErrorReporter() {
    }

    /** Writes the error with its stack trace to the console. */
    public static void report(Throwable error) {
        report(error, true);
    }

    /**
     * With {@code log} false the caller has handled or already logged the failure, which is often
     * expected (a MySQL index that exists, a network check with no network), so it is only kept
     * as a debug record, and only while {@code error-reporting} is on.
     */
    public static void report(Throwable error, boolean log) {
        if (error == null) {
            return;
        }
        try {
            // String.valueOf gives the exception's class name and message, so the one-line message
            // is readable without the stack trace.
            String message = Phrase.build(Phrase.INTERNAL_ERROR, String.valueOf(error));
            if (log) {
                CoreProtect.LOGGER.error(message, error);
            }
            else if (errorReportingEnabled()) {
                // Debug level keeps expected failures out of normal console output.
                CoreProtect.LOGGER.debug(message, error);
            }
        }
        catch (RuntimeException ignored) {
            // Reporting runs inside catch blocks everywhere, so it must never throw itself.
        }
    }

    private static boolean errorReportingEnabled() {
        CoreProtect plugin = CoreProtect.getInstance();
        CoreProtectRuntime runtime = plugin == null ? null : plugin.runtime();
        CoreProtectConfig config = runtime == null ? null : runtime.config();
        // With no instance, runtime or config, the setting counts as on, so debug records are
        // still kept rather than dropped.
        return config == null || config.errorReportingEnabled();
    }
}
