/*
 * Checks TimeParser's three entry points against exact expected numbers. Duration strings are
 * summed unit by unit into seconds. Two-ended ranges are ordered with the older end first. Row
 * counts are parsed and then clamped. The unit sizes used here (week 604800, 30-day month 2592000,
 * year 31536000) are what the parser must produce.
 */
package net.coreprotect.command.parser;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** The t: and rows: values every lookup, rollback and purge command reads. */
class TimeParserTest {

    @Test
    void durationsAddUpTheirUnits() {
        assertEquals(86400 + 7200, TimeParser.parseDurationSeconds("1d2h"));
        assertEquals(2 * 604800 + 5 * 86400 + 7 * 3600, TimeParser.parseDurationSeconds("2w5d7h"));
        // "mo" is months, not minutes followed by a stray letter.
        assertEquals(2 * 2592000, TimeParser.parseDurationSeconds("2mo"));
        assertEquals(31536000 + 30 * 60, TimeParser.parseDurationSeconds("1Y30m"));
        // A fractional amount is scaled by its unit: 1.5 × 60 gives 90 seconds.
        assertEquals(90, TimeParser.parseDurationSeconds("1.5m"));
        // A bare number counts as seconds, and an empty string gives 0 rather than failing.
        assertEquals(45, TimeParser.parseDurationSeconds("45"));
        assertEquals(0, TimeParser.parseDurationSeconds(""));
    }

    @Test
    void rangesPutTheOlderEndFirstWhicheverWayTheyAreTyped() {
        assertEquals(new TimeParser.TimeRange(2 * 86400, 3600), TimeParser.parseRange("2d-1h"));
        // Typed the other way round, "1h-2d" is swapped so the 2-day end comes first, equal to
        // "2d-1h".
        assertEquals(new TimeParser.TimeRange(2 * 86400, 3600), TimeParser.parseRange("1h-2d"));
        assertEquals(new TimeParser.TimeRange(3600, 1800), TimeParser.parseRange("1h,30m"));
        // A single value gives a range whose second end is 0; blank input gives the EMPTY
        // constant.
        assertEquals(new TimeParser.TimeRange(3 * 86400, 0), TimeParser.parseRange("3d"));
        assertEquals(TimeParser.TimeRange.EMPTY, TimeParser.parseRange(" "));
    }

    @Test
    void rowCountsStayWithinOneToAThousand() {
        assertEquals(25, TimeParser.parseRows("25"));
        // Negative, too-large-for-int and non-numeric strings all parse to 0, and clampRows then
        // lifts 0 to 1 and caps 5000 at 1000.
        assertEquals(0, TimeParser.parseRows("-5"));
        assertEquals(0, TimeParser.parseRows("12345678901"));
        assertEquals(0, TimeParser.parseRows("abc"));
        assertEquals(1, TimeParser.clampRows(0));
        assertEquals(1000, TimeParser.clampRows(5000));
        assertEquals(50, TimeParser.clampRows(50));
    }
}
