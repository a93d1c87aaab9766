package net.coreprotect.fabric.adapter;

import java.util.Objects;

import net.fabricmc.loader.api.FabricLoader;

/**
 * A Minecraft version as major.minor.patch, such as 1.21.11 or 26.1 (patch 0).
 *
 * <p>Loaded while mixins are configured and from static initializers, so it touches nothing but
 * the Fabric Loader API.
 */
public record FabricVersion(int major, int minor, int patch, String raw) implements Comparable<FabricVersion> {

    /** Sorts below every real version, so an unknown game gets the base adapter. */
    public static final FabricVersion UNKNOWN = new FabricVersion(0, 0, 0, "unknown");

    /**
     * Reads the leading numeric parts, ignoring a suffix such as "-pre1" or "+build.3"; missing
     * parts count as 0. A snapshot name such as "25w14a" gives 0.0.0 but keeps its text for the
     * log.
     */
    public static FabricVersion parse(String version) {
        // Null and blank both give UNKNOWN, whose raw text is "unknown".
        String text = Objects.requireNonNullElse(version, "").trim();
        if (text.isEmpty()) {
            return UNKNOWN;
        }
        // Only the text before the first - or + is read, so "1.21.11-pre1" splits into 1, 21 and
        // 11. Parts beyond the third are ignored.
        String[] parts = text.split("[-+]", 2)[0].split("\\.");
        int[] numbers = new int[3];
        for (int i = 0; i < numbers.length && i < parts.length; i++) {
            // At most nine digits, so parseInt cannot overflow. Parsing stops at the first part
            // that is not plain digits, and that part and the later ones stay 0: "1.x.5" gives
            // 1.0.0.
            if (!parts[i].matches("\\d{1,9}")) {
                break;
            }
            numbers[i] = Integer.parseInt(parts[i]);
        }
        return new FabricVersion(numbers[0], numbers[1], numbers[2], text);
    }

    /** The version of the loader's {@code minecraft} mod; UNKNOWN when the loader has none. */
    public static FabricVersion fromLoader(FabricLoader loader) {
        if (loader == null) {
            return UNKNOWN;
        }
        return loader.getModContainer("minecraft")
                .map(container -> parse(container.getMetadata().getVersion().getFriendlyString()))
                .orElse(UNKNOWN);
    }

    public boolean atLeast(int major, int minor, int patch) {
        // The raw text of the probe does not matter, since compareTo ignores it.
        return compareTo(new FabricVersion(major, minor, patch, "")) >= 0;
    }

    /** Compares the numbers only; the raw text does not take part. */
    @Override
    public int compareTo(FabricVersion other) {
        // Major first, so 26.1 sorts above 1.21.11. The record's equals still compares raw, so two
        // versions can compare as 0 without being equal.
        int result = Integer.compare(major, other.major);
        if (result == 0) {
            result = Integer.compare(minor, other.minor);
        }
        return result == 0 ? Integer.compare(patch, other.patch) : result;
    }
}
