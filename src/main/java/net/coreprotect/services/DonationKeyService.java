/*
 * Checks the configured donation key against a remote license endpoint and publishes the returned
 * eight-character support ID through verifiedSupportId. configure stores the config and logger and
 * bumps a revision counter. refreshBlocking then validates on the calling thread, and the result
 * is kept only if no configure or reset call has bumped the revision in the meantime. Conclusive
 * server answers are written to a .license file in the data directory. When the server gives no
 * usable answer, the last cached ID is read back instead.
 */
package net.coreprotect.services;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.coreprotect.config.CoreProtectConfig;
import net.coreprotect.language.Phrase;
import net.coreprotect.util.ErrorReporter;

/**
 * Owns donation key validation notifications and support ID caching.
 */
public final class DonationKeyService {

    private static final String LICENSE_URL = "https://plugin-site.example/license/";
    private static final String LICENSE_FILE = ".license";
    private static final int CONNECT_TIMEOUT_MILLIS = 5000;
    private static final int READ_TIMEOUT_MILLIS = 5000;

    /**
     * Stays null until a validation finishes with a support ID. It is null again after reset, and
     * after a validation whose key is empty, rejected, or unreachable with no usable cache.
     */
    private static final AtomicReference<String> verifiedSupportId = new AtomicReference<>();
    /**
     * Bumped by each configure and reset call, so a validation started under an older setup can
     * tell that its result is stale.
     */
    private static final AtomicLong revision = new AtomicLong();

    private static volatile CoreProtectConfig config;
    private static volatile Logger logger;

    private DonationKeyService() {
    }

    public static void configure(CoreProtectConfig activeConfig, Logger activeLogger) {
        config = activeConfig;
        logger = activeLogger;
        revision.incrementAndGet();
    }

    /**
     * Validation runs on the caller's thread, so this call can block for up to the connect and
     * read timeouts. The token is read right after configure bumps it, which ties this run to the
     * current setup.
     */
    public static void refreshBlocking(CoreProtectConfig activeConfig, Logger activeLogger) {
        configure(activeConfig, activeLogger);
        validateConfiguredKey(revision.get());
    }

    /**
     * Clears the published ID and bumps the revision, so a validation still running cannot restore
     * an ID afterwards.
     */
    public static void reset() {
        config = null;
        logger = null;
        verifiedSupportId.set(null);
        revision.incrementAndGet();
    }

    public static String verifiedSupportId() {
        return verifiedSupportId.get();
    }

    private static void validateConfiguredKey(long token) {
        CoreProtectConfig activeConfig = config;
        if (activeConfig == null) {
            return;
        }

        String configuredKey = activeConfig.donationKey().trim();
        // Starting as validated with no ID sends an empty key down the same branch as a rejected
        // key. The cache is emptied, but no warning is logged.
        boolean keyValidated = true;
        String supportId = null;
        if (!configuredKey.isEmpty()) {
            LicenseResponse response = fetchLicense(configuredKey);
            keyValidated = response.validated();
            supportId = response.supportId();
        }

        try {
            Path licensePath = activeConfig.dataDirectory().resolve(LICENSE_FILE);
            // A conclusive answer without an ID means the key was rejected. The cache is emptied,
            // and readLicenseCache later treats an empty file as no ID.
            if (keyValidated && supportId == null) {
                if (!configuredKey.isEmpty()) {
                    logInvalidKey();
                }
                writeLicenseCache(licensePath, "");
            }
            else if (keyValidated) {
                writeLicenseCache(licensePath, supportId);
            }
            else {
                supportId = readLicenseCache(licensePath);
            }
        }
        catch (Exception exception) {
            ErrorReporter.report(exception, false);
            Logger activeLogger = logger;
            if (activeLogger != null) {
                activeLogger.log(Level.WARNING, "Unable to update CoreProtect donation key cache.", exception);
            }
        }

        // Publishes only when the revision still matches. For example, token 3 is dropped if a
        // reset moved the revision to 4 during the request.
        if (token == revision.get()) {
            verifiedSupportId.set(supportId);
        }
    }

    private static LicenseResponse fetchLicense(String configuredKey) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) URI.create(LICENSE_URL + configuredKey).toURL().openConnection();
            connection.setRequestMethod("GET");
            connection.setRequestProperty("Accept-Charset", "UTF-8");
            connection.setRequestProperty("User-Agent", "CoreProtect");
            connection.setDoOutput(false);
            connection.setInstanceFollowRedirects(true);
            connection.setConnectTimeout(CONNECT_TIMEOUT_MILLIS);
            connection.setReadTimeout(READ_TIMEOUT_MILLIS);

            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return LicenseResponse.notValidated();
            }

            try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
                String response = reader.readLine();
                if (response == null || response.isEmpty()) {
                    return LicenseResponse.notValidated();
                }

                // Drops everything except letters, digits and semicolons, then the first two
                // fields decide. "ABCD1234;1" yields ID ABCD1234. "ABCD1234;0" and "ABC;1" count
                // as a rejection. A reply with no semicolon counts as no answer.
                response = response.replaceAll("[^a-zA-Z0-9;]", "");
                String[] remoteKey = response.split(";");
                if (remoteKey.length > 1 && remoteKey[1].equals("1") && remoteKey[0].length() == 8) {
                    return LicenseResponse.valid(remoteKey[0]);
                }
                if (remoteKey.length > 1) {
                    return LicenseResponse.invalid();
                }
                return LicenseResponse.notValidated();
            }
        }
        catch (Exception exception) {
            ErrorReporter.report(exception, false);
            return LicenseResponse.notValidated();
        }
        finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static void writeLicenseCache(Path licensePath, String value) throws IOException {
        // Creates parent directories first. TRUNCATE_EXISTING makes a shorter value replace the
        // old content rather than overlay it.
        Files.createDirectories(licensePath.getParent());
        Files.writeString(licensePath, Objects.requireNonNullElse(value, ""), StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING);
    }

    private static String readLicenseCache(Path licensePath) throws IOException {
        if (!Files.isReadable(licensePath)) {
            return null;
        }

        List<String> lines = Files.readAllLines(licensePath, StandardCharsets.UTF_8);
        // An empty file, as written for a rejected or empty key, gives zero lines and therefore
        // null.
        if (lines.size() != 1) {
            return null;
        }

        String cached = lines.get(0);
        // Only eight uppercase letters or digits pass, so a cached ID containing lowercase letters
        // is not returned.
        if (cached == null || cached.length() != 8 || !cached.matches("^[A-Z0-9]+$")) {
            return null;
        }

        return cached;
    }

    private static void logInvalidKey() {
        Logger activeLogger = logger;
        if (activeLogger != null) {
            activeLogger.info(Phrase.build(Phrase.INVALID_DONATION_KEY) + " " + Phrase.build(Phrase.CHECK_CONFIG) + ".");
        }
    }

    /**
     * validated is true when the server answered conclusively, whether it accepted or rejected the
     * key. supportId is set only on acceptance.
     */
    private record LicenseResponse(boolean validated, String supportId) {

        static LicenseResponse valid(String supportId) {
            return new LicenseResponse(true, supportId);
        }

        static LicenseResponse invalid() {
            return new LicenseResponse(true, null);
        }

        static LicenseResponse notValidated() {
            return new LicenseResponse(false, null);
        }
    }
}
