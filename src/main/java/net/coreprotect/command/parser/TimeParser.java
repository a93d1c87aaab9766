/*
 * Turns lookup arguments into numbers. parseRange splits a time argument on a hyphen or comma and
 * converts each side with parseDurationSeconds, which sums unit-suffixed tokens into seconds.
 * parseRows pulls a non-negative row count out of text, and clampRows bounds a count to 1..1000.
 * Null or blank input yields zero or TimeRange.EMPTY rather than an error.
 */
package net.coreprotect.command.parser;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Parses CoreProtect time and row lookup arguments into seconds and counts. */
public final class TimeParser {

    /**
     * Group 1 is the amount and may have a decimal fraction; group 2 is the unit, with "mo" tried
     * before the single letters so "2mo" reads as months, and an empty unit means seconds.
     */
    private static final Pattern DURATION_TOKEN = Pattern.compile("(\\d+(?:\\.\\d+)?)(mo|[ysmhdw]?)");

    private TimeParser() {
    }

    public record TimeRange(long olderSeconds, long newerSeconds) {
        public static final TimeRange EMPTY = new TimeRange(0, 0);
    }

    public static TimeRange parseRange(String value) {
        if (value == null || value.isBlank()) {
            return TimeRange.EMPTY;
        }

        String normalized = value.trim().toLowerCase(Locale.ROOT);
        // A hyphen wins over a comma, and only the first separator splits, so "1d-2h" gives "1d"
        // and "2h".
        String[] parts = normalized.contains("-") ? normalized.split("-", 2) : normalized.split(",", 2);
        long first = parseDurationSeconds(parts[0]);
        long second = parts.length > 1 ? parseDurationSeconds(parts[1]) : 0;
        // Argument order doesn't matter: "2h,1d" and "1d,2h" both give older=86400 and newer=7200,
        // and a single value gives newer=0.
        return new TimeRange(Math.max(first, second), Math.min(first, second));
    }

    public static long parseDurationSeconds(String value) {
        if (value == null || value.isBlank()) {
            return 0;
        }

        long total = 0;
        // After commas are removed, adjacent tokens are summed and unmatched characters are
        // skipped: "1d2h" gives 86400+7200=93600.
        String normalized = value.toLowerCase(Locale.ROOT).replace(",", "");
        Matcher matcher = DURATION_TOKEN.matcher(normalized);

        while (matcher.find()) {
            double amount = Double.parseDouble(matcher.group(1));
            String unit = matcher.group(2);
            double multiplier = switch (unit) {
                case "y" -> 31536000.0;
                case "mo" -> 2592000.0;
                case "w" -> 604800.0;
                case "d" -> 86400.0;
                case "h" -> 3600.0;
                case "m" -> 60.0;
                default -> 1.0;
            };
            // Each token is truncated to whole seconds on its own, so "1.5m" adds 90 and "0.5s"
            // adds 0.
            total += (long) (amount * multiplier);
        }

        return total;
    }

    public static int parseRows(String value) {
        if (value == null || value.isBlank()) {
            return 0;
        }

        // All non-digits are dropped, so "r100" gives 100; at most nine digits (999,999,999) reach
        // parseInt, which always fit in an int.
        String digits = value.replaceAll("[^0-9]", "");
        if (digits.isEmpty() || digits.length() >= 10 || value.trim().startsWith("-")) {
            return 0;
        }

        try {
            return Integer.parseInt(digits);
        }
        catch (NumberFormatException ignored) {
            return 0;
        }
    }

    public static int clampRows(int rows) {
        if (rows < 1) {
            return 1;
        }

        return Math.min(rows, 1000);
    }

}
