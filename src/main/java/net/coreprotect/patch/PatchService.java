/*
 * Brings a database up to the running plugin's version and records versions in a prefixed version
 * table. apply reads the earliest and newest recorded versions and refuses a database newer than
 * the plugin. It then runs each registered PatchScript newer than the recorded version inside one
 * transaction, and appends the plugin version when it differs. BuildVersion turns version strings
 * into integer lists so that releases, rc builds and dev builds compare numerically. Two static
 * fields are shared: firstVersion caches the earliest recorded version for the no-argument getter,
 * and patching is true only while scripts run.
 */
package net.coreprotect.patch;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.logging.Logger;

import net.coreprotect.database.CoreProtectDatabase;
import net.coreprotect.language.Phrase;
import net.coreprotect.patch.script.PatchScript;
import net.coreprotect.patch.script.__1_0_dev2;
import net.coreprotect.util.VersionUtils;

public final class PatchService {
    /**
     * Registered scripts, held immutably in ascending version order so applyPatchScripts runs
     * older patches first.
     */
    private static final List<PatchScript> PATCH_SCRIPTS = sortedPatchScripts(
        new __1_0_dev2()
    );

    /**
     * Earliest version seen by the last apply call; null until apply runs, and still null after a
     * read of an empty table.
     */
    private static volatile BuildVersion firstVersion;
    /**
     * Set only for the span of applyPatchScripts and exposed through continuePatch; volatile so
     * readers on other threads see each change.
     */
    private static volatile boolean patching;

    private PatchService() {
    }

    /**
     * A database newer than the plugin, or a failed script, comes back as a failure result rather
     * than an exception; database errors outside the script transaction, such as a missing version
     * table, propagate.
     */
    public static PatchResult apply(CoreProtectDatabase database, String tablePrefix, String pluginVersion, Logger logger) {
        Objects.requireNonNull(database, "database");
        Objects.requireNonNull(logger, "logger");

        // A null prefix means unprefixed tables, so the version table is then just version.
        String prefix = Objects.requireNonNullElse(tablePrefix, "");
        String versionTable = prefix + "version";
        BuildVersion current = BuildVersion.parse(pluginVersion);
        Optional<BuildVersion> first = readFirstVersion(database, versionTable);
        firstVersion = first.orElse(null);

        BuildVersion latest = readLatestVersion(database, versionTable).orElse(null);
        // Example: recorded 1.1 against plugin 1.0 gives [1,1,0,2,0] > [1,0,0,2,0], so nothing
        // runs and nothing is written.
        if (latest != null && latest.compareTo(current) > 0) {
            return PatchResult.failure("Database version " + latest + " is newer than plugin version " + current + ".");
        }

        // On the dev branch an older database is left as it is: no scripts run, no version row is
        // added, and the result reports the recorded version instead of the plugin's.
        if (latest != null && latest.compareTo(current) < 0 && VersionUtils.isBranch("dev")) {
            logger.info(Phrase.build(Phrase.DEVELOPMENT_BRANCH));
            return PatchResult.success(false, latest.display());
        }

        // An empty version table marks a fresh database, so no script runs and only the current
        // version is recorded.
        PatchScriptResult scriptResult = latest == null
            ? PatchScriptResult.success(false)
            : applyPatchScripts(database, prefix, latest, current, logger);
        if (!scriptResult.success()) {
            return PatchResult.failure(scriptResult.errorMessage());
        }

        // Compares display strings, not compareTo, so 1.0 and 1.0.0 count as different and add a
        // row although they rank equal.
        if (latest == null || !latest.display().equals(current.display())) {
            insertVersion(database, versionTable, current);
            // Keeps the first-version cache filled on a fresh database without a second query.
            if (firstVersion == null) {
                firstVersion = current;
            }
        }

        if (scriptResult.applied()) {
            logger.info(Phrase.build(Phrase.PATCH_PROCESSING));
            logger.info("--------------------");
            logger.info(Phrase.build(Phrase.PATCH_SUCCESS, "v" + current.display()));
            logger.info("--------------------");
        }
        return PatchResult.success(scriptResult.applied(), current.display());
    }

    /**
     * Reads the table directly and leaves the cached firstVersion unchanged; returns an empty
     * string when no row exists.
     */
    public static String getFirstVersion(CoreProtectDatabase database, String tablePrefix) {
        Objects.requireNonNull(database, "database");
        String prefix = Objects.requireNonNullElse(tablePrefix, "");
        String versionTable = prefix + "version";
        return readFirstVersion(database, versionTable).map(BuildVersion::display).orElse("");
    }

    /**
     * Returns the value cached by the last apply, or an empty string before one has run.
     */
    public static String getFirstVersion() {
        return firstVersion == null ? "" : firstVersion.display();
    }

    public static boolean continuePatch() {
        return patching;
    }

    /**
     * Same comparison as apply's first guard, but read-only: it neither patches nor updates the
     * cache.
     */
    public static boolean isDatabaseNewerThanPlugin(CoreProtectDatabase database, String tablePrefix, String pluginVersion) {
        Objects.requireNonNull(database, "database");
        BuildVersion current = BuildVersion.parse(pluginVersion);
        String prefix = Objects.requireNonNullElse(tablePrefix, "");
        Optional<BuildVersion> latest = readLatestVersion(database, prefix + "version");
        return latest.isPresent() && latest.get().compareTo(current) > 0;
    }

    private static Optional<BuildVersion> readFirstVersion(CoreProtectDatabase database, String versionTable) {
        // Takes the row with the lowest rowid as the first recorded version; readLatestVersion
        // takes the highest.
        String sql = "SELECT version FROM " + versionTable + " ORDER BY rowid ASC LIMIT 1";
        return database.jdbi().withHandle(handle -> handle.createQuery(sql)
            .mapTo(String.class)
            .findFirst()
            .map(BuildVersion::parse));
    }

    private static Optional<BuildVersion> readLatestVersion(CoreProtectDatabase database, String versionTable) {
        String sql = "SELECT version FROM " + versionTable + " ORDER BY rowid DESC LIMIT 1";
        return database.jdbi().withHandle(handle -> handle.createQuery(sql)
            .mapTo(String.class)
            .findFirst()
            .map(BuildVersion::parse));
    }

    private static void insertVersion(CoreProtectDatabase database, String versionTable, BuildVersion version) {
        // Time is stored as whole Unix seconds, and the version as its trimmed display string.
        long unixSeconds = System.currentTimeMillis() / 1000L;
        String sql = "INSERT INTO " + versionTable + " (time, version) VALUES (:time, :version)";
        database.jdbi().useHandle(handle -> handle.createUpdate(sql)
            .bind("time", unixSeconds)
            .bind("version", version.display())
            .execute());
    }

    private static PatchScriptResult applyPatchScripts(
        CoreProtectDatabase database,
        String prefix,
        BuildVersion latest,
        BuildVersion current,
        Logger logger
    ) {
        // One-element array so the transaction lambda can record that a script ran.
        boolean[] applied = {false};
        patching = true;
        try {
            // All selected scripts share one transaction; an exception thrown inside rolls every
            // script back together, while applied still reports whether any had run before the
            // failure.
            database.jdbi().useTransaction(handle -> {
                for (PatchScript script : PATCH_SCRIPTS) {
                    BuildVersion scriptVersion = BuildVersion.parse(script.version());
                    BuildVersion minimumPluginVersion = BuildVersion.parse(script.minimumPluginVersion());
                    // Runs a script when the plugin meets its minimum and the script is newer than
                    // the recorded version. Example: recorded 0.9 is [0,9,0,2,0], plugin 1.0 is
                    // [1,0,0,2,0], script 1.0-dev2 is [1,0,0,0,2]; the minimum 1.0-dev2 is at most
                    // 1.0, and 1.0-dev2 is above 0.9, so it runs.
                    if (minimumPluginVersion.compareTo(current) <= 0 && (latest == null || scriptVersion.compareTo(latest) > 0)) {
                        logger.info("--------------------");
                        logger.info(Phrase.build(Phrase.PATCH_STARTED, "v" + script.version()));
                        logger.info("--------------------");
                        if (!script.apply(handle, prefix, database.isMysql(), logger)) {
                            // Throwing rather than returning aborts the transaction, and the catch
                            // below turns the exception into a failure result.
                            throw new PatchScriptException("Patch v" + script.version() + " failed.");
                        }
                        applied[0] = true;
                    }
                }
            });
            return PatchScriptResult.success(applied[0]);
        }
        catch (PatchScriptException e) {
            return new PatchScriptResult(false, applied[0], e.getMessage());
        }
        catch (Exception e) {
            // Falls back to the exception's class name when it has no message.
            return new PatchScriptResult(
                false,
                applied[0],
                "Patch failed: " + Objects.requireNonNullElse(e.getMessage(), e.getClass().getSimpleName())
            );
        }
        finally {
            // Cleared on every exit, including failures.
            patching = false;
        }
    }

    /**
     * On failure applied is false and currentVersion is empty; errorMessage is null only on
     * success.
     */
    public record PatchResult(boolean success, boolean applied, String currentVersion, String errorMessage) {
        static PatchResult success(boolean applied, String currentVersion) {
            return new PatchResult(true, applied, currentVersion, null);
        }

        static PatchResult failure(String errorMessage) {
            return new PatchResult(false, false, "", Objects.requireNonNullElse(errorMessage, "Patch failed."));
        }
    }

    private record PatchScriptResult(boolean success, boolean applied, String errorMessage) {
        static PatchScriptResult success(boolean applied) {
            return new PatchScriptResult(true, applied, null);
        }
    }

    private static final class PatchScriptException extends RuntimeException {
        private PatchScriptException(String message) {
            super(message);
        }
    }

    private static List<PatchScript> sortedPatchScripts(PatchScript... scripts) {
        List<PatchScript> sorted = new ArrayList<>(List.of(scripts));
        // Compares by parsed version, so 1.0-dev2 sorts before 1.0.
        sorted.sort((left, right) -> BuildVersion.parse(left.version()).compareTo(BuildVersion.parse(right.version())));
        return List.copyOf(sorted);
    }

    private record BuildVersion(String display, List<Integer> components) implements Comparable<BuildVersion> {
        /**
         * Normalises display the same way parse does, so toString and stored rows never show a
         * blank version; components becomes an immutable copy.
         */
        private BuildVersion {
            display = Objects.requireNonNullElse(display, "").trim();
            if (display.isEmpty()) {
                display = "0";
            }
            components = List.copyOf(components);
        }

        /**
         * Takes everything after the first hyphen as the suffix, reads dot- or comma-separated
         * numbers, pads a two-part number to three, then appends two suffix ranks. Example:
         * 1.0-dev2 gives [1,0,0] then [0,2], so [1,0,0,0,2]; 1.0 gives [1,0,0,2,0].
         */
        static BuildVersion parse(String raw) {
            String display = Objects.requireNonNullElse(raw, "").trim();
            if (display.isEmpty()) {
                display = "0";
            }

            String numeric = display;
            String suffix = "";
            int suffixStart = numeric.indexOf('-');
            if (suffixStart >= 0) {
                suffix = numeric.substring(suffixStart + 1);
                numeric = numeric.substring(0, suffixStart);
            }

            numeric = numeric.replace(',', '.');
            List<Integer> components = new ArrayList<>();
            for (String part : numeric.split("\\.")) {
                components.add(parseIntSafe(part));
            }
            // Splitting a string made only of dots yields no parts, so a single 0 is used.
            if (components.isEmpty()) {
                components.add(0);
            }
            if (components.size() == 2) {
                components.add(0);
            }
            components.addAll(parseSuffixComponents(suffix));
            return new BuildVersion(display, components);
        }

        @Override
        public int compareTo(BuildVersion other) {
            int length = Math.max(components.size(), other.components.size());
            for (int i = 0; i < length; i++) {
                int left = i < components.size() ? components.get(i) : 0;
                int right = i < other.components.size() ? other.components.get(i) : 0;
                int comparison = Integer.compare(left, right);
                if (comparison != 0) {
                    return comparison;
                }
            }
            return 0;
        }

        @Override
        public String toString() {
            return display;
        }

        private static int parseIntSafe(String value) {
            // Drops every non-digit, so 3a reads as 3; a value too large for an int reads as 0.
            String digits = value == null ? "" : value.replaceAll("[^0-9]", "");
            if (digits.isEmpty()) {
                return 0;
            }
            try {
                return Integer.parseInt(digits);
            }
            catch (NumberFormatException ignored) {
                return 0;
            }
        }

        // Orders pre-release suffixes below releases: dev < rc < no suffix.
        private static List<Integer> parseSuffixComponents(String suffix) {
            if (suffix == null || suffix.isBlank()) {
                // A release ranks 2 with a zero build number, above any dev or rc build of the
                // same number.
                return List.of(2, 0);
            }
            if (suffix.startsWith("dev")) {
                return List.of(0, parseIntSafe(suffix.substring("dev".length())));
            }
            if (suffix.startsWith("rc")) {
                return List.of(1, parseIntSafe(suffix.substring("rc".length())));
            }
            // Any other suffix, such as beta, ranks the same as dev with no number.
            return List.of(0, 0);
        }
    }
}
