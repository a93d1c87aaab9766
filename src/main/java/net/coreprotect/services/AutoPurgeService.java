/*
 * Runs a daily purge on one background daemon thread. restart reads the auto-purge length and time
 * of day from the config. It gives up when the length is blank, "false", unparseable or under 30
 * days; otherwise it schedules run at the next occurrence of that time and every 24 hours after.
 * run passes the retention in seconds to PurgeSubcommand.runAutoPurge, adds the reported row count
 * to a running total and logs it. Invalid settings are logged once per distinct value, tracked in
 * two volatile fields that the caller's thread and the purge thread both touch.
 */
package net.coreprotect.services;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.coreprotect.command.PurgeSubcommand;
import net.coreprotect.config.CoreProtectConfig;
import net.coreprotect.util.ErrorReporter;

public final class AutoPurgeService implements AutoCloseable {

    /**
     * Gap between runs, 86,400 seconds. With scheduleWithFixedDelay it is counted from the end of
     * one run to the start of the next.
     */
    private static final long PERIOD_SECONDS = 24L * 60L * 60L;
    /**
     * Floor for retention: 30 days is 2,592,000 seconds, so "30d" is accepted while "4w"
     * (2,419,200) disables auto-purge.
     */
    private static final long MINIMUM_PURGE_SECONDS = TimeUnit.DAYS.toSeconds(30L);
    /**
     * A number, optionally with decimals, followed by a unit. "mo" is tried before the single
     * letters, so "1mo" reads as a month rather than as a minute followed by a stray "o".
     */
    private static final Pattern DURATION_PATTERN = Pattern.compile("(\\d+(?:\\.\\d+)?)(mo|[ywdhms])");
    /**
     * 24-hour HH:mm with an optional leading zero on the hour, so "7:05" and "07:05" match while
     * "24:00" and "7:5" do not.
     */
    private static final Pattern TIME_PATTERN = Pattern.compile("([01]?\\d|2[0-3]):([0-5]\\d)");
    private static final DateTimeFormatter SCHEDULE_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm z");

    private final CoreProtectRuntime runtime;
    private final Logger logger;
    /**
     * Total rows removed across all runs since construction, readable from any thread through
     * rowsPurged().
     */
    private final AtomicLong rowsPurged = new AtomicLong();
    private final ScheduledExecutorService executor;
    /**
     * Current schedule handle, null when nothing is scheduled. It is volatile so a handle set by
     * one thread is seen by another calling cancel.
     */
    private volatile ScheduledFuture<?> task;
    /**
     * Last invalid auto-purge value already logged, so repeated restarts with the same bad value
     * log only once. It is cleared whenever a valid value is read.
     */
    private volatile String lastInvalidAutoPurge = "";
    /**
     * Same role as above for the time-of-day setting.
     */
    private volatile String lastInvalidAutoPurgeTime = "";

    public AutoPurgeService(CoreProtectRuntime runtime, Logger logger) {
        this.runtime = Objects.requireNonNull(runtime, "runtime");
        this.logger = Objects.requireNonNull(logger, "logger");
        // A single thread means two purges never overlap. Being a daemon, it does not keep the JVM
        // alive.
        this.executor = Executors.newSingleThreadScheduledExecutor(daemonThreadFactory());
    }

    public void restart(CoreProtectConfig config) {
        // Cancelling first means repeated calls leave at most one scheduled task, and a
        // now-disabled config leaves none.
        cancel();
        long retentionSeconds = retentionSeconds(config);
        // Covers disabled, unparseable and too-short values, all of which retentionSeconds reports
        // as 0.
        if (retentionSeconds < MINIMUM_PURGE_SECONDS) {
            return;
        }

        ZonedDateTime nextPurgeTime = nextPurgeTime(config);
        // Whole seconds until the target, clamped at zero in case the clock reached the target
        // after nextPurgeTime read it. For example, at 14:00 with a 03:00 target the delay is
        // 46,800.
        long initialDelay = Math.max(
                0L,
                Duration.between(ZonedDateTime.now(), nextPurgeTime).getSeconds());
        logger.info("Next auto-purge scheduled for " + SCHEDULE_FORMAT.format(nextPurgeTime) + ".");
        // The retention is captured here, so a later config change takes effect only after another
        // restart.
        task = executor.scheduleWithFixedDelay(
                () -> run(retentionSeconds),
                initialDelay,
                PERIOD_SECONDS,
                TimeUnit.SECONDS);
    }

    public long rowsPurged() {
        return rowsPurged.get();
    }

    @Override
    public void close() {
        // cancel alone would leave the thread alive. shutdownNow also drops queued work and
        // attempts to stop a purge in progress.
        cancel();
        executor.shutdownNow();
    }

    // Package-visible so a test can run one purge now instead of waiting for the daily time.
    void run(long retentionSeconds) {
        // Catching everything keeps the schedule going, since a periodic task that throws is not
        // run again.
        try {
            logger.info("Auto-purge started.");
            int removed = PurgeSubcommand.runAutoPurge(runtime, retentionSeconds);
            // Only positive counts are added, so the total never goes down.
            if (removed > 0) {
                rowsPurged.addAndGet(removed);
            }
            logger.info("Auto-purge completed. Removed " + String.format(Locale.ROOT, "%,d", removed)
                    + " row" + (removed == 1 ? "" : "s") + ".");
            // The config is re-read only for the log line; the schedule keeps the retention passed
            // in.
            CoreProtectConfig config = runtime.config();
            if (retentionSeconds(config) >= MINIMUM_PURGE_SECONDS) {
                logger.info("Next auto-purge scheduled for " + SCHEDULE_FORMAT.format(nextPurgeTime(config)) + ".");
            }
        } catch (Exception exception) {
            ErrorReporter.report(exception, false);
            logger.log(Level.WARNING, "CoreProtect auto-purge failed.", exception);
        }
    }

    private void cancel() {
        ScheduledFuture<?> activeTask = task;
        if (activeTask != null) {
            // Passing false lets a purge already running finish instead of interrupting it.
            activeTask.cancel(false);
            task = null;
        }
    }

    /**
     * Returns 0 for a null config, a blank or "false" value, or anything that parses below the
     * floor; only that last case logs. For example, " 1mo 2w " parses to 30 + 14 days = 3,801,600
     * seconds, which is returned.
     */
    private long retentionSeconds(CoreProtectConfig config) {
        if (config == null) {
            return 0L;
        }
        String value = Objects.requireNonNullElse(config.autoPurge(), "").trim();
        if (isDisabled(value)) {
            return 0L;
        }
        long seconds = parseDurationSeconds(value);
        if (seconds < MINIMUM_PURGE_SECONDS) {
            logInvalidAutoPurge(value);
            return 0L;
        }

        // Clearing this means a later return to the same bad value is logged again.
        lastInvalidAutoPurge = "";
        return seconds;
    }

    /**
     * Uses today's configured time in the system zone, or tomorrow's if that moment is now or
     * already past. At 14:00 with 03:00 configured, the result is 03:00 the next day.
     */
    private ZonedDateTime nextPurgeTime(CoreProtectConfig config) {
        ZoneId zone = ZoneId.systemDefault();
        ZonedDateTime now = ZonedDateTime.now(zone);
        ZonedDateTime next = LocalDate.now(zone).atTime(autoPurgeTime(config)).atZone(zone);
        if (!next.isAfter(now)) {
            next = next.plusDays(1L);
        }
        return next;
    }

    private LocalTime autoPurgeTime(CoreProtectConfig config) {
        // A blank or missing value falls back to midnight silently; a non-matching value falls
        // back to midnight with a one-time log.
        String value = config == null ? "" : Objects.requireNonNullElse(config.autoPurgeTime(), "").trim();
        if (value.isBlank()) {
            return LocalTime.MIDNIGHT;
        }

        Matcher matcher = TIME_PATTERN.matcher(value);
        if (matcher.matches()) {
            lastInvalidAutoPurgeTime = "";
            return LocalTime.of(Integer.parseInt(matcher.group(1)), Integer.parseInt(matcher.group(2)));
        }

        logInvalidAutoPurgeTime(value);
        return LocalTime.MIDNIGHT;
    }

    private static boolean isDisabled(String value) {
        String normalized = value.toLowerCase(Locale.ROOT);
        // Case-insensitive, so "FALSE" also disables; the caller has already trimmed the value.
        return normalized.isBlank() || normalized.equals("false");
    }

    /**
     * Sums consecutive number-unit pairs after lowercasing and removing spaces; any gap or
     * trailing text returns 0. For example, "1.5y" gives 1.5 × 31,536,000 = 47,304,000, while
     * "30days" fails on the leftover "ays".
     */
    private static long parseDurationSeconds(String value) {
        if (value == null || value.isBlank()) {
            return 0L;
        }
        String normalized = value.trim().toLowerCase(Locale.ROOT).replace(" ", "");
        Matcher matcher = DURATION_PATTERN.matcher(normalized);
        int position = 0;
        double total = 0.0D;
        while (matcher.find()) {
            // A match that does not begin where the last one ended means unmatched characters lie
            // between them, so the whole value is rejected.
            if (matcher.start() != position) {
                return 0L;
            }
            total += Double.parseDouble(matcher.group(1)) * unitSeconds(matcher.group(2));
            position = matcher.end();
        }
        if (position != normalized.length()) {
            return 0L;
        }
        // The cast drops fractions of a second; a total too large for long becomes Long.MAX_VALUE.
        return (long) total;
    }

    private static long unitSeconds(String unit) {
        return switch (unit) {
            case "s" -> 1L;
            case "m" -> TimeUnit.MINUTES.toSeconds(1L);
            case "h" -> TimeUnit.HOURS.toSeconds(1L);
            case "d" -> TimeUnit.DAYS.toSeconds(1L);
            case "w" -> TimeUnit.DAYS.toSeconds(7L);
            // Months and years are fixed at 30 and 365 days, not calendar lengths.
            case "mo" -> TimeUnit.DAYS.toSeconds(30L);
            case "y" -> TimeUnit.DAYS.toSeconds(365L);
            default -> 0L;
        };
    }

    private void logInvalidAutoPurge(String value) {
        if (value.equals(lastInvalidAutoPurge)) {
            return;
        }
        lastInvalidAutoPurge = value;
        logger.info("Auto-purge disabled. The configured value must be at least 30d.");
    }

    private void logInvalidAutoPurgeTime(String value) {
        if (value.equals(lastInvalidAutoPurgeTime)) {
            return;
        }
        lastInvalidAutoPurgeTime = value;
        logger.info("Auto-purge time invalid. Defaulting to 00:00.");
    }

    private static ThreadFactory daemonThreadFactory() {
        return task -> {
            Thread thread = new Thread(task, "CoreProtect-AutoPurge");
            thread.setDaemon(true);
            return thread;
        };
    }
}
