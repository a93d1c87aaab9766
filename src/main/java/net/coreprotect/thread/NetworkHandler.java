/*
 * Runs network tasks on a daemon thread. Each run refreshes the donation key and translates
 * language files when needed. If update checks are enabled, it then runs an update check and a
 * telemetry report. startBackground starts one long-lived thread that repeats the check and report
 * about every hour while the server runs. runOnce starts a one-shot thread that does a single
 * cycle and then ends. The static backgroundThread field tracks only the repeating thread, so a
 * second start is skipped while it is alive and stopBackground can interrupt it. Failures are
 * logged as warnings and reported rather than thrown.
 */
package net.coreprotect.thread;

import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.coreprotect.CoreProtect;
import net.coreprotect.config.CoreProtectConfig;
import net.coreprotect.language.LanguageService;
import net.coreprotect.language.Phrase;
import net.coreprotect.services.DonationKeyService;
import net.coreprotect.services.RuntimeFlags;
import net.coreprotect.services.StatsTelemetryService;
import net.coreprotect.services.UpdateCheckService;
import net.coreprotect.util.ErrorReporter;
import net.coreprotect.util.VersionUtils;
import net.minecraft.server.MinecraftServer;

public final class NetworkHandler implements Runnable {
    private static final long HOURLY_INTERVAL_MILLIS = TimeUnit.HOURS.toMillis(1);
    private static final long STARTUP_DELAY_MILLIS = TimeUnit.SECONDS.toMillis(1);

    /**
     * Holds only the thread started by startBackground; threads from runOnce are never stored
     * here.
     */
    private static volatile Thread backgroundThread;

    private final CoreProtectConfig config;
    private final Logger logger;
    private final String pluginVersion;
    private final boolean startup;
    private final boolean background;

    private NetworkHandler(CoreProtectConfig config, Logger logger, String pluginVersion, boolean startup, boolean background) {
        this.config = Objects.requireNonNull(config, "config");
        this.logger = Objects.requireNonNull(logger, "logger");
        // A null version becomes an empty string, and surrounding whitespace is removed.
        this.pluginVersion = Objects.requireNonNullElse(pluginVersion, "").trim();
        this.startup = startup;
        this.background = background;
    }

    @Override
    public void run() {
        try {
            // The donation-key refresh and translation run before the checkUpdates gate, so they
            // still happen when update checks are turned off.
            DonationKeyService.refreshBlocking(config, logger);
            LanguageService.translateIfNeeded(config.dataDirectory(), config.language(), logger);
            if (!config.checkUpdates()) {
                return;
            }
            // The one-second delay applies only to runs created with startup set, which here means
            // startBackground.
            if (startup) {
                try {
                    Thread.sleep(STARTUP_DELAY_MILLIS);
                }
                catch (InterruptedException ex) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
            // Only the first cycle of a startup run is flagged as such; later cycles
            // wait out the hourly interval.
            boolean firstCycle = startup;
            while (RuntimeFlags.isServerRunning() && !Thread.currentThread().isInterrupted()) {
                try {
                    // Reconfigured on every cycle, before each periodic check.
                    UpdateCheckService.configure(config, logger, pluginVersion);
                    UpdateCheckService.runPeriodicCheck(firstCycle);
                    StatsTelemetryService.report(resolveServerPort(), VersionUtils.pluginVersion(), VersionUtils.editionBranch(), DonationKeyService.verifiedSupportId());
                    firstCycle = false;
                }
                catch (Exception throwable) {
                    logger.log(Level.WARNING, Phrase.build(Phrase.UPDATE_ERROR), throwable);
                    ErrorReporter.report(throwable, false);
                }
                // runOnce handlers stop here after a single cycle.
                if (!background) {
                    return;
                }
                // Waits in one-second steps instead of one hourly sleep, so a server shutdown or
                // an interrupt ends the wait within about a second.
                long nextCheck = System.currentTimeMillis() + HOURLY_INTERVAL_MILLIS;
                while (RuntimeFlags.isServerRunning() && !Thread.currentThread().isInterrupted() && System.currentTimeMillis() < nextCheck) {
                    try {
                        Thread.sleep(1000L);
                    }
                    catch (InterruptedException ex) {
                        Thread.currentThread().interrupt();
                        return;
                    }
                }
            }
        }
        catch (Exception exception) {
            logger.log(Level.WARNING, Phrase.build(Phrase.UPDATE_ERROR), exception);
            ErrorReporter.report(exception, false);
        }
    }

    public static void startBackground(CoreProtectConfig config, Logger logger, String pluginVersion) {
        Thread existing = backgroundThread;
        // A live thread means the loop is already running. A thread that has ended is replaced by
        // a new one.
        if (existing != null && existing.isAlive()) {
            return;
        }
        Thread thread = new Thread(new NetworkHandler(config, logger, pluginVersion, true, true), "CoreProtect-Network");
        thread.setDaemon(true);
        backgroundThread = thread;
        thread.start();
    }

    public static void runOnce(CoreProtectConfig config, Logger logger, String pluginVersion) {
        Thread thread = new Thread(new NetworkHandler(config, logger, pluginVersion, false, false), "CoreProtect-Network");
        thread.setDaemon(true);
        thread.start();
    }

    public static void stopBackground() {
        Thread thread = backgroundThread;
        if (thread != null) {
            thread.interrupt();
        }
        // Cleared right away, even if the interrupted thread has not finished yet, so a later
        // startBackground can create a fresh thread.
        backgroundThread = null;
    }

    /**
     * Returns 0 when the plugin instance or its server is not available; otherwise returns the
     * value from the server's method_3756.
     */
    private static int resolveServerPort() {
        CoreProtect plugin = CoreProtect.getInstance();
        if (plugin == null) {
            return 0;
        }
        MinecraftServer server = plugin.server();
        return server == null ? 0 : server.method_3756();
    }

}
