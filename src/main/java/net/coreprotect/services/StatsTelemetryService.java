/*
 * Sends a single GET whose query carries the server port, the donation key, and the plugin version
 * with its edition branch. The response body is never read, and any failure is only passed to
 * ErrorReporter. Nothing is sent when the version is null or blank.
 */
package net.coreprotect.services;

import java.net.HttpURLConnection;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Objects;

import net.coreprotect.util.ErrorReporter;

/**
 * Sends server statistics to the stats endpoint.
 */
public final class StatsTelemetryService {

    private static final String STATS_URL_PREFIX = "http://stats.plugin-site.example/u/?data=";
    private static final int CONNECT_TIMEOUT_MILLIS = 5000;
    private static final int READ_TIMEOUT_MILLIS = 5000;

    private StatsTelemetryService() {
    }

    public static void report(int serverPort, String pluginVersion, String editionBranch, String donationKey) {
        String version = Objects.requireNonNullElse(pluginVersion, "").trim();
        if (version.isEmpty()) {
            return;
        }

        String branch = Objects.requireNonNullElse(editionBranch, "");
        String key = donationKey == null ? "" : donationKey;
        // The branch is appended to the version with no separator. For example, port 25565, an
        // empty key, version "2.1" and branch "-x" give "25565::2.1-x".
        String payload = serverPort + ":" + key + ":" + version + branch;
        HttpURLConnection connection = null;
        try {
            // The payload is placed in the URL as is, so characters that URI.create rejects
            // surface as an exception caught below.
            connection = (HttpURLConnection) URI.create(STATS_URL_PREFIX + payload).toURL().openConnection();
            connection.setRequestMethod("GET");
            connection.setRequestProperty("Accept-Charset", StandardCharsets.UTF_8.name());
            connection.setRequestProperty("User-Agent", "CoreProtect");
            connection.setDoOutput(false);
            connection.setInstanceFollowRedirects(true);
            connection.setConnectTimeout(CONNECT_TIMEOUT_MILLIS);
            connection.setReadTimeout(READ_TIMEOUT_MILLIS);

            // Reading the status code is what actually sends the request; its value is ignored.
            connection.getResponseCode();
        }
        catch (Exception e) {
            ErrorReporter.report(e, false);
        }
        finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
