/*
 * Reports and compares plugin and Minecraft versions and decides the plugin edition. Version
 * strings are cut at the first dash, split on dots and turned into integer arrays by parseVersion,
 * which the two public newVersion overloads pass to a private numeric comparator. Edition checks
 * read the build's branch string from BuildMetadata and also consult DonationKeyService for a
 * verified support id.
 */
package net.coreprotect.util;

import java.util.Locale;

import net.coreprotect.services.BuildMetadata;
import net.coreprotect.services.DonationKeyService;

/**
 * Provides lightweight helpers for plugin versioning and edition checks.
 */
public final class VersionUtils {

    private VersionUtils() {
    }

    public static String pluginVersion() {
        String version = BuildMetadata.pluginVersion();
        // Everything from the first dash on is dropped, so "23.1-dev" becomes "23.1"; a version
        // with no dash is returned unchanged.
        int dash = version.indexOf('-');

        return dash >= 0 ? version.substring(0, dash) : version;
    }

    public static String editionBranch() {
        return BuildMetadata.editionBranch();
    }

    public static boolean isBranch(String branch) {
        String editionBranch = editionBranch();

        // The lowercased name is matched as a dash-prefixed substring anywhere in the branch
        // string, so "Edge" matches a branch containing "-edge"; null or blank names are always
        // false.
        return branch != null && !branch.isBlank() && editionBranch.contains("-" + branch.toLowerCase(Locale.ROOT));
    }

    public static boolean isCommunityEdition() {
        // Community edition means none of the three branch markers is present and no verified
        // support id exists.
        return !isBranch("edge") && !isBranch("coreprotect") && !isBranch("dev") && DonationKeyService.verifiedSupportId() == null;
    }

    public static boolean newVersion(String minimumVersion, String currentVersion) {
        // Strings without a dot are treated as unparseable and never count as newer.
        if (minimumVersion == null || currentVersion == null || !minimumVersion.contains(".") || !currentVersion.contains(".")) {
            return false;
        }

        return newVersion(parseVersion(minimumVersion), parseVersion(currentVersion));
    }

    public static boolean newVersion(String minimumVersion, int[] currentVersion) {
        if (minimumVersion == null || !minimumVersion.contains(".")) {
            return false;
        }

        return newVersion(parseVersion(minimumVersion), currentVersion);
    }

    /**
     * Returns true when the current version is strictly newer than the minimum version.
     */
    private static boolean newVersion(int[] minimum, int[] current) {
        // Versions are compared major, then minor, then patch; for example minimum 2.19 against
        // current 2.19.1 is true, but against 2.19.0 it is false.
        if (minimum.length < 2 || current.length < 2) {
            return false;
        }
        if (current[0] > minimum[0]) {
            return true;
        }
        if (current[0] == minimum[0] && current[1] > minimum[1]) {
            return true;
        }
        // A two-part minimum is treated as patch zero, so any nonzero current patch is newer.
        if (minimum.length < 3 && current.length >= 3 && current[0] == minimum[0] && current[1] == minimum[1] && current[2] > 0) {
            return true;
        }
        if (minimum.length >= 3 && current.length >= 3 && current[0] == minimum[0] && current[1] == minimum[1] && current[2] > minimum[2]) {
            return true;
        }

        return false;
    }

    public static int[] parseVersion(String version) {
        String numericVersion = version.split("-", 2)[0];
        String[] parts = numericVersion.split("\\.");
        int[] parsed = new int[parts.length];

        for (int i = 0; i < parts.length; i++) {
            // Non-digits are stripped per segment and an empty segment becomes 0, so "1.20.4-R0.1"
            // parses to [1, 20, 4] and "0b" to 0.
            String digits = parts[i].replaceAll("[^0-9]", "");
            parsed[i] = digits.isEmpty() ? 0 : Integer.parseInt(digits);
        }

        return parsed;
    }

    public static String normalizeMinecraftVersion(String version) {
        if (version == null || version.isBlank()) {
            return "";
        }

        String editionSplit = version.split("-", 2)[0];
        String[] parts = editionSplit.split("\\.");

        if (parts.length >= 2 && parts[0].matches("\\d+") && parts[1].matches("\\d+")) {
            if (parts.length > 2 && parts[2].matches("\\d+")) {
                return parts[0] + "." + parts[1] + "." + parts[2];
            }

            return parts[0] + "." + parts[1];
        }

        return editionSplit;
    }
}
