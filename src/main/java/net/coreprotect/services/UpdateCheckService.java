/*
 * Fetches the newest version string from a remote endpoint and keeps it in latestVersion when it
 * is newer than the running version. The console is told at startup, and each command sender is
 * told once. configure turns checking on or off from the config. runPeriodicCheck performs a
 * blocking check, while refreshIfStale and notifyOnCommand go through requestAsyncCheck, which
 * shares one in-flight background check among callers. Alerts are keyed by a lowercased sender
 * identity: alerted records who has been told, and pendingAlerts records who is already waiting on
 * a check.
 */
package net.coreprotect.services;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Logger;

import net.coreprotect.config.CoreProtectConfig;
import net.coreprotect.language.Phrase;
import net.coreprotect.message.Messages;
import net.coreprotect.platform.PlatformSender;
import net.coreprotect.util.ErrorReporter;
import net.coreprotect.util.VersionUtils;

/**
 * Coordinates Fabric update checks, cached availability, and operator notifications.
 */
public final class UpdateCheckService {

    private static final String FABRIC_UPDATE_URL = "http://update.plugin-site.example/version-fabric";
    private static final String DOWNLOAD_URL = "www.plugin-site.example/download/";
    private static final long REFRESH_INTERVAL_MILLIS = TimeUnit.HOURS.toMillis(1L);
    private static final int CONNECT_TIMEOUT_MILLIS = 5000;
    private static final int READ_TIMEOUT_MILLIS = 5000;

    private static final AtomicBoolean enabled = new AtomicBoolean(false);
    private static final AtomicReference<String> latestVersion = new AtomicReference<>();
    /**
     * Epoch milliseconds of the last finished check. A value of 0 means no check has run yet,
     * which makes refreshIfStale start one.
     */
    private static final AtomicReference<Long> lastCheckedAt = new AtomicReference<>(0L);
    private static final AtomicReference<CompletableFuture<Void>> inFlight = new AtomicReference<>();
    /**
     * Identities that have already been sent an alert, so each sender is alerted at most once
     * until resetState clears the set.
     */
    private static final Set<String> alerted = ConcurrentHashMap.newKeySet();
    /**
     * Identities already waiting on an async check, so repeated commands from one sender do not
     * queue several alerts.
     */
    private static final Set<String> pendingAlerts = ConcurrentHashMap.newKeySet();

    private static volatile String currentVersion = "";
    private static volatile Logger logger;

    private UpdateCheckService() {
    }

    public static void configure(CoreProtectConfig config, Logger logger, String version) {
        UpdateCheckService.logger = logger;
        currentVersion = Objects.requireNonNullElse(version, "").trim();
        boolean allow = config != null && config.checkUpdates();
        // Comparing with the previous flag lets a reconfigure that keeps checks on retain the
        // cached result. Switching from off to on clears the result, so the next refreshIfStale
        // checks again.
        boolean previous = enabled.getAndSet(allow);
        if (!allow) {
            resetState();
        }
        else if (!previous) {
            latestVersion.set(null);
            lastCheckedAt.set(0L);
        }
    }

    public static void reset() {
        enabled.set(false);
        resetState();
    }

    public static String latestVersion() {
        return latestVersion.get();
    }

    public static void runPeriodicCheck(boolean startup) {
        if (!enabled.get()) {
            return;
        }

        String version = currentVersion;
        if (version.isBlank()) {
            return;
        }

        // Runs on the calling thread and may block for up to the connect and read timeouts.
        String remote = fetchRemoteVersion(FABRIC_UPDATE_URL, "CoreProtect-Fabric/v" + version);
        String update = selectUpdate(version, remote);
        // A failed fetch, or a version that is not newer, stores null, which withdraws any earlier
        // notice.
        latestVersion.set(update);
        lastCheckedAt.set(System.currentTimeMillis());
        // The startup notice is logged only when a caller passes true. Checks that
        // requestAsyncCheck starts from this class pass false.
        if (startup && update != null) {
            logStartupNotice(update);
        }
    }

    public static void refreshIfStale() {
        if (!enabled.get()) {
            return;
        }

        long checkedAt = lastCheckedAt.get();
        // For example, a check 61 minutes ago is past the one-hour interval and triggers a
        // background check. The result arrives later, not within this call.
        if (checkedAt <= 0L || System.currentTimeMillis() - checkedAt >= REFRESH_INTERVAL_MILLIS) {
            requestAsyncCheck(false);
        }
    }

    public static String statusSuffix() {
        if (!enabled.get()) {
            return "";
        }

        String release = latestVersion.get();
        if (release != null) {
            return " (" + Phrase.build(Phrase.LATEST_VERSION, "v" + release) + ")";
        }
        return "";
    }

    public static void notifyOnCommand(PlatformSender sender) {
        if (!enabled.get() || sender == null) {
            return;
        }

        String identity = normalizeIdentity(sender);
        String notice = latestVersion.get();
        if (notice != null) {
            // When an update is already known, the alert is scheduled at once, unless this
            // identity has already had one.
            if (alerted.add(identity)) {
                scheduleAlert(sender, notice);
            }
            return;
        }

        if (!pendingAlerts.add(identity)) {
            return;
        }

        // whenComplete also runs if the check failed. It rereads latestVersion, so an alert goes
        // out only when a newer version is known after the check finishes.
        requestAsyncCheck(false).whenComplete((ignored, error) -> {
            pendingAlerts.remove(identity);
            String available = latestVersion.get();
            if (available == null) {
                return;
            }
            if (alerted.add(identity)) {
                scheduleAlert(sender, available);
            }
        });
    }

    private static void resetState() {
        latestVersion.set(null);
        lastCheckedAt.set(0L);
        inFlight.set(null);
        alerted.clear();
        pendingAlerts.clear();
    }

    private static CompletableFuture<Void> requestAsyncCheck(boolean startup) {
        if (!enabled.get()) {
            return CompletableFuture.completedFuture(null);
        }

        String version = currentVersion;
        if (version.isBlank()) {
            return CompletableFuture.completedFuture(null);
        }

        // Compare-and-set loop. A running check is reused. Otherwise a new check is installed only
        // if no other thread replaced the slot first; if one did, the loop reads the slot again.
        while (true) {
            CompletableFuture<Void> existing = inFlight.get();
            if (existing != null && !existing.isDone()) {
                return existing;
            }

            // Runs on the common ForkJoinPool, since no executor is given.
            CompletableFuture<Void> created = CompletableFuture.runAsync(() -> runPeriodicCheck(startup));
            if (inFlight.compareAndSet(existing, created)) {
                return created;
            }
        }
    }

    private static String selectUpdate(String current, String remote) {
        // Requires at least one dot before VersionUtils.newVersion compares the two strings.
        if (remote == null || remote.isBlank() || !remote.contains(".")) {
            return null;
        }
        return VersionUtils.newVersion(current, remote) ? remote : null;
    }

    private static String fetchRemoteVersion(String url, String userAgent) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) URI.create(url).toURL().openConnection();
            connection.setRequestMethod("GET");
            connection.setRequestProperty("Accept-Charset", StandardCharsets.UTF_8.name());
            connection.setRequestProperty("User-Agent", userAgent);
            connection.setDoOutput(false);
            connection.setInstanceFollowRedirects(true);
            connection.setConnectTimeout(CONNECT_TIMEOUT_MILLIS);
            connection.setReadTimeout(READ_TIMEOUT_MILLIS);

            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }

            try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
                String response = reader.readLine();
                // Replies of ten or more characters are refused. For example, "v2.1" becomes "2.1"
                // once everything but digits and dots is removed.
                if (response == null || response.isEmpty() || response.length() >= 10) {
                    return null;
                }

                String parsed = response.replaceAll("[^0-9.]", "");
                return parsed.contains(".") ? parsed : null;
            }
        }
        catch (Exception e) {
            ErrorReporter.report(e, false);
            return null;
        }
        finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static void logStartupNotice(String version) {
        Logger log = logger;
        if (log == null || version == null) {
            return;
        }

        log.info("--------------------");
        log.info(Phrase.build(Phrase.VERSION_NOTICE, "v" + version));
        log.info(Phrase.build(Phrase.LINK_DOWNLOAD, DOWNLOAD_URL));
        log.info("--------------------");
    }

    private static void scheduleAlert(PlatformSender sender, String version) {
        // Sent five seconds later on a delayed executor, not on the thread that ran the command.
        CompletableFuture.runAsync(() -> sendAlert(sender, version),
                CompletableFuture.delayedExecutor(5L, TimeUnit.SECONDS));
    }

    private static void sendAlert(PlatformSender sender, String version) {
        if (version == null) {
            return;
        }

        String label = "CoreProtect Fabric v" + version;
        sender.sendMessage(Messages.header(Phrase.build(Phrase.UPDATE_HEADER, "CoreProtect")));
        sender.sendMessage("§x§3§1§b§0§e§8" + Phrase.build(Phrase.UPDATE_NOTICE, "§f" + label));
        sender.sendMessage("§x§3§1§b§0§e§8" + Phrase.build(Phrase.LINK_DOWNLOAD, "§f" + DOWNLOAD_URL));
    }

    /**
     * Falls back to the sender name when identity is null or blank, and lowercases with
     * Locale.ROOT, so "ABC" and "abc" share one alert. If both identity and name are null, every
     * such sender shares the empty key.
     */
    private static String normalizeIdentity(PlatformSender sender) {
        String identity = sender.identity();
        if (identity == null || identity.isBlank()) {
            identity = sender.name();
        }
        return identity == null ? "" : identity.toLowerCase(Locale.ROOT);
    }
}
