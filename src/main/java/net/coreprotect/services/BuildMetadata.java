/*
 * Loads build information once from a properties resource on the classpath and serves it through
 * three static getters. Static fields initialise in textual order: the properties load first, the
 * plugin version is then validated against them, and the edition branch comes after because its
 * fallback reads the version. A missing resource, a missing or malformed version, or an all-zero
 * version throws during class initialisation, so the first use of the class fails.
 */
package net.coreprotect.services;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.regex.Pattern;

public final class BuildMetadata {

    private static final String BUILD_PROPERTIES = "coreprotect-build.properties";
    private static final String PLUGIN_VERSION_KEY = "coreprotect.version";
    private static final String EDITION_BRANCH_KEY = "coreprotect.branch";
    private static final String MINECRAFT_VERSION_KEY = "coreprotect.minecraft_version";
    /**
     * Dot-separated digits with an optional dash suffix, e.g. "2.10" or "2.10-beta2". "2.10-" and
     * "v2" are rejected.
     */
    private static final Pattern PLUGIN_VERSION_PATTERN = Pattern.compile("^\\d+(?:\\.\\d+)*(?:-[0-9A-Za-z.-]+)?$");
    private static final Properties PROPERTIES = loadProperties();
    private static final String PLUGIN_VERSION = loadPluginVersion();
    /**
     * Must stay below PLUGIN_VERSION: loadEditionBranch reads that field and would see null if
     * this were moved above it.
     */
    private static final String EDITION_BRANCH = loadEditionBranch();
    private static final String TARGET_MINECRAFT_VERSION = loadProperty(MINECRAFT_VERSION_KEY);

    private BuildMetadata() {
    }

    public static String pluginVersion() {
        return PLUGIN_VERSION;
    }

    public static String editionBranch() {
        return EDITION_BRANCH;
    }

    public static String targetMinecraftVersion() {
        // A missing or blank property gives an empty string rather than null.
        return TARGET_MINECRAFT_VERSION == null ? "" : TARGET_MINECRAFT_VERSION;
    }

    private static Properties loadProperties() {
        try (InputStream stream = BuildMetadata.class.getClassLoader().getResourceAsStream(BUILD_PROPERTIES)) {
            if (stream == null) {
                // Thrown during static initialisation, so callers see it wrapped in
                // ExceptionInInitializerError.
                throw new IllegalStateException("Missing build metadata resource: " + BUILD_PROPERTIES);
            }
            Properties properties = new Properties();
            properties.load(stream);
            return properties;
        } catch (IOException e) {
            throw new IllegalStateException("Failed to load build metadata resource: " + BUILD_PROPERTIES, e);
        }
    }

    private static String loadEditionBranch() {
        String branch = loadProperty(EDITION_BRANCH_KEY);
        // An explicit property wins even when normalizeBranch turns it into an empty string.
        if (branch != null && !branch.isBlank()) {
            return normalizeBranch(branch);
        }

        // Fall back to the non-numeric start of the version suffix, e.g. "-beta" from "1.0-beta2"
        int dash = PLUGIN_VERSION.indexOf('-');
        // The loop skips non-digits after the dash. "1.0-rc.1" gives "-rc.", while "1.0-2" stops
        // at once, leaving end at 1 and no branch.
        if (dash >= 0 && dash + 1 < PLUGIN_VERSION.length()) {
            String suffix = PLUGIN_VERSION.substring(dash);
            int end = 1;
            while (end < suffix.length() && !Character.isDigit(suffix.charAt(end))) {
                end++;
            }
            if (end > 1) {
                return suffix.substring(0, end);
            }
        }

        return "";
    }

    private static String normalizeBranch(String branch) {
        String trimmed = branch.trim();
        // The literal ${branch} counts as unset. Otherwise a leading dash is ensured, so "beta"
        // and "-beta" both give "-beta".
        if (trimmed.isEmpty() || "${branch}".equals(trimmed)) {
            return "";
        }
        if (trimmed.startsWith("-")) {
            return trimmed;
        }
        return "-" + trimmed;
    }

    private static String loadPluginVersion() {
        String version = loadProperty(PLUGIN_VERSION_KEY);
        if (version == null) {
            throw new IllegalStateException("Missing build metadata property: " + PLUGIN_VERSION_KEY);
        }
        if (!PLUGIN_VERSION_PATTERN.matcher(version).matches()) {
            throw new IllegalStateException("Invalid CoreProtect version format: " + version);
        }
        if (!hasPositiveNumericComponent(version)) {
            throw new IllegalStateException("CoreProtect version must be greater than 0: " + version);
        }
        return version;
    }

    private static String loadProperty(String key) {
        String value = PROPERTIES.getProperty(key);
        if (value == null) {
            return null;
        }
        String trimmed = value.trim();
        // Blank values count as absent, so callers only need a null check.
        return trimmed.isEmpty() ? null : trimmed;
    }

    /**
     * True when the part before any dash holds a digit other than 0. "0.0.1" passes; "0.00" and
     * "0.0-rc1" fail.
     */
    private static boolean hasPositiveNumericComponent(String version) {
        String numeric = version;
        int dash = numeric.indexOf('-');
        if (dash >= 0) {
            numeric = numeric.substring(0, dash);
        }
        for (String part : numeric.split("\\.")) {
            if (part.chars().anyMatch(ch -> ch != '0')) {
                return true;
            }
        }
        return false;
    }
}
