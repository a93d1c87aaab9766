/*
 * Holds a flat map of string settings and answers typed queries for them, each with a default when
 * a key is missing, blank or unparsable. Lookups trim and lowercase the requested key but not the
 * stored keys, so only settings stored under lowercase, trimmed keys are found. Optional per-world
 * overrides are merged over the global values into child instances at construction, and
 * worldConfig picks one of these by world name or falls back to the global instance. Derived
 * accessors clamp or replace out-of-range numbers after parsing.
 */
package net.coreprotect.config;

import java.nio.file.Path;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

public final class CoreProtectConfig {

    /**
     * Base directory that a relative SQLite file path is resolved against in databaseFile.
     */
    private final Path dataDirectory;
    /**
     * Read-only view of the caller's map; its keys are used exactly as given, while queries are
     * normalized, so a stored key like "Block-Break" is never matched.
     */
    private final Map<String, String> values;
    /**
     * Keyed by trimmed, lowercased world name; each child is built without world values, so
     * calling worldConfig on a child returns that child.
     */
    private final Map<String, CoreProtectConfig> worldConfigs;

    public CoreProtectConfig(Path dataDirectory, Map<String, String> values) {
        // With no world overrides, worldConfig returns this instance for every name.
        this(dataDirectory, values, Map.of());
    }

    public CoreProtectConfig(Path dataDirectory, Map<String, String> values, Map<String, Map<String, String>> worldValues) {
        this.dataDirectory = Objects.requireNonNull(dataDirectory, "dataDirectory");
        this.values = Collections.unmodifiableMap(Objects.requireNonNull(values, "values"));
        // Children merge over this.values, the same read-only view the global instance reads.
        this.worldConfigs = buildWorldConfigs(dataDirectory, this.values, worldValues);
    }

    private static Map<String, CoreProtectConfig> buildWorldConfigs(Path dataDirectory, Map<String, String> globalValues, Map<String, Map<String, String>> worldValues) {
        // A null or empty override map gives an empty result, which worldConfig treats as "no
        // per-world settings".
        if (worldValues == null || worldValues.isEmpty()) {
            return Map.of();
        }
        Map<String, CoreProtectConfig> configs = new LinkedHashMap<>();
        for (Map.Entry<String, Map<String, String>> entry : worldValues.entrySet()) {
            String key = normalizeWorldKey(entry.getKey());
            // Blank names are skipped; names equal after normalization collide, so for "World" and
            // "world" the later entry replaces the earlier one.
            if (key.isBlank()) {
                continue;
            }
            // A null override map for a world makes mergedValues throw NullPointerException,
            // failing construction.
            configs.put(key, new CoreProtectConfig(dataDirectory, mergedValues(globalValues, entry.getValue())));
        }
        return Collections.unmodifiableMap(configs);
    }

    private static Map<String, String> mergedValues(Map<String, String> globalValues, Map<String, String> overrides) {
        Map<String, String> merged = new LinkedHashMap<>(Objects.requireNonNull(globalValues, "globalValues"));
        // Overrides win on equal keys: global "block-break"="true" with world
        // "block-break"="false" yields false. Keys are not normalized here, so a world key
        // "Block-Break" sits beside "block-break" and has no effect.
        merged.putAll(Objects.requireNonNull(overrides, "overrides"));
        return merged;
    }

    public Path dataDirectory() {
        return dataDirectory;
    }

    public CoreProtectConfig worldConfig(String worldName) {
        // Skips name normalization when there are no children at all.
        if (worldConfigs.isEmpty()) {
            return this;
        }
        // A null name becomes "", which never matches because blank names were skipped.
        String key = normalizeWorldKey(worldName);
        CoreProtectConfig config = worldConfigs.get(key);
        if (config != null) {
            return config;
        }

        // Falls back to the part after the first colon, so "minecraft:the_nether" finds a config
        // stored as "the_nether"; a name ending in a colon, such as "foo:", skips this step.
        int split = key.indexOf(':');
        if (split >= 0 && split + 1 < key.length()) {
            config = worldConfigs.get(key.substring(split + 1));
            if (config != null) {
                return config;
            }
        }

        return this;
    }

    public Path databaseFile() {
        // A relative path such as "data/co.db" becomes dataDirectory/data/co.db; normalize then
        // removes "." and ".." segments.
        Path dbFile = Path.of(getString("sqlite-file", "database.db"));
        if (!dbFile.isAbsolute()) {
            dbFile = dataDirectory.resolve(dbFile);
        }
        return dbFile.normalize();
    }

    public int maximumPoolSize() {
        int configured = getInt("maximum-pool-size", 10);
        // Zero or negative sizes, including parse failures that fall back to 10, give the default
        // of 10.
        if (configured <= 0) {
            configured = 10;
        }
        return configured;
    }

    public int defaultRadius() {
        int radius = getInt("default-radius", 10);
        // Negative values clamp to 0; nothing here ties defaultRadius to maxRadius.
        if (radius < 0) {
            radius = 0;
        }
        return radius;
    }

    public int maxRadius() {
        int radius = getInt("max-radius", 100);
        if (radius < 0) {
            radius = 0;
        }
        return radius;
    }

    public boolean hoverEvents() {
        return getBoolean("hover-events", true);
    }

    public boolean useMysql() {
        return getBoolean("use-mysql", false);
    }

    public String tablePrefixEffective() {
        // The configured prefix is read only for MySQL; SQLite always uses "co_".
        return useMysql() ? getString("table-prefix", "co_fabric_") : "co_";
    }

    public String mysqlHost() {
        return getString("mysql-host", "127.0.0.1");
    }

    public int mysqlPort() {
        return getInt("mysql-port", 3306);
    }

    public String mysqlDatabase() {
        return getString("mysql-database", "database");
    }

    public String mysqlUsername() {
        return getString("mysql-username", "root");
    }

    public String mysqlPassword() {
        return getString("mysql-password", "");
    }

    public String language() {
        return getString("language", "en");
    }

    public String donationKey() {
        return getString("donation-key", "");
    }

    public boolean mysqlUseSsl() {
        return getBoolean("enable-ssl", false);
    }

    public boolean disableWal() {
        return getBoolean("disable-wal", false);
    }

    public boolean databaseLockEnabled() {
        return getBoolean("database-lock", true);
    }

    public int sqliteCheckpointIntervalSeconds() {
        // Returns 0 when MySQL is used or WAL is disabled, before the setting is read at all.
        if (useMysql() || disableWal()) {
            return 0;
        }

        // Negative intervals clamp to 0, the same value returned for MySQL or disabled WAL.
        int seconds = getInt("sqlite-checkpoint-interval-seconds", 30);
        if (seconds < 0) {
            seconds = 0;
        }
        return seconds;
    }

    public boolean blockPlaceEnabled() {
        return getBoolean("block-place", true);
    }

    public boolean blockBreakEnabled() {
        return getBoolean("block-break", true);
    }

    public boolean naturalBreakEnabled() {
        return getBoolean("natural-break", true);
    }

    public boolean blockMovementEnabled() {
        return getBoolean("block-movement", true);
    }

    public boolean pistonsEnabled() {
        return getBoolean("pistons", true);
    }

    public boolean duplicateSuppressionEnabled() {
        return getBoolean("duplicate-suppression", true);
    }

    public boolean blockBurnEnabled() {
        return getBoolean("block-burn", true);
    }

    public boolean blockIgniteEnabled() {
        return getBoolean("block-ignite", true);
    }

    public boolean fireExtinguishEnabled() {
        return getBoolean("fire-extinguish", false);
    }

    public boolean explosionsEnabled() {
        return getBoolean("explosions", true);
    }

    public boolean entityChangeEnabled() {
        return getBoolean("entity-change", true);
    }

    public boolean entityKillsEnabled() {
        return getBoolean("entity-kills", true);
    }

    public boolean waterFlowEnabled() {
        return getBoolean("water-flow", true);
    }

    public boolean lavaFlowEnabled() {
        return getBoolean("lava-flow", true);
    }

    public boolean liquidTrackingEnabled() {
        return getBoolean("liquid-tracking", true);
    }

    public boolean bucketLoggingEnabled() {
        return getBoolean("buckets", true);
    }

    public boolean leafDecayEnabled() {
        return getBoolean("leaf-decay", true);
    }

    public boolean treeGrowthEnabled() {
        return getBoolean("tree-growth", true);
    }

    public boolean mushroomGrowthEnabled() {
        return getBoolean("mushroom-growth", true);
    }

    public boolean vineGrowthEnabled() {
        return getBoolean("vine-growth", true);
    }

    public boolean sculkSpreadEnabled() {
        return getBoolean("sculk-spread", true);
    }

    public boolean portalsEnabled() {
        return getBoolean("portals", true);
    }

    public boolean playerInteractionsEnabled() {
        return getBoolean("player-interactions", true);
    }

    public boolean containerTransactionsEnabled() {
        // "container-transactions" decides when present; otherwise "item-transactions" is used,
        // and with neither the default is true.
        return getBooleanAny(true, "container-transactions", "item-transactions");
    }

    public boolean itemTransactionsEnabled() {
        return getBoolean("item-transactions", true);
    }

    public boolean itemDropsEnabled() {
        return getBoolean("item-drops", true);
    }

    public boolean itemPickupsEnabled() {
        return getBoolean("item-pickups", true);
    }

    public boolean itemLoggingActionEnabled(String itemAction) {
        // Null becomes "", which falls to the default branch; matching is case-sensitive, so
        // "Drop" counts as an item transaction.
        String action = itemAction == null ? "" : itemAction;
        return switch (action) {
            case "drop", "throw", "shoot" -> itemDropsEnabled();
            case "pickup" -> itemPickupsEnabled();
            default -> itemTransactionsEnabled();
        };
    }

    public boolean hopperTransactionsEnabled() {
        return getBoolean("hopper-transactions", true);
    }

    public boolean rollbackItemsEnabled() {
        return getBoolean("rollback-items", true);
    }

    public boolean rollbackEntitiesEnabled() {
        return getBoolean("rollback-entities", true);
    }

    public boolean excludeTnt() {
        return getBoolean("exclude-tnt", false);
    }

    public boolean skipGenericData() {
        return getBoolean("skip-generic-data", true);
    }

    public boolean unknownLoggingEnabled() {
        return getBoolean("unknown-logging", false);
    }

    public boolean networkDebugEnabled() {
        return getBoolean("network-debug", false);
    }

    public boolean hopperFilterMeta() {
        return getBoolean("hopper-filter-meta", false);
    }

    public boolean errorReportingEnabled() {
        return getBoolean("error-reporting", true);
    }

    public boolean apiEnabled() {
        return getBoolean("api-enabled", true);
    }

    public boolean worldEditEnabled() {
        return getBoolean("worldedit", true);
    }

    public String autoPurge() {
        // Returned as raw text with a default of "false"; no boolean or duration parsing is done
        // here.
        return getString("auto-purge", "false");
    }

    public String autoPurgeTime() {
        return getString("auto-purge-time", "");
    }

    public boolean playerMessagesEnabled() {
        return getBoolean("player-messages", true);
    }

    public boolean playerCommandsEnabled() {
        return getBoolean("player-commands", true);
    }

    public boolean playerSessionsEnabled() {
        return getBoolean("player-sessions", true);
    }

    public boolean playerUsernamesEnabled() {
        // "player-usernames" decides when present; otherwise "username-changes" is used.
        return getBooleanAny(true, "player-usernames", "username-changes");
    }

    public boolean signTextEnabled() {
        return getBoolean("sign-text", true);
    }

    public boolean logCancelledChat() {
        return getBoolean("log-cancelled-chat", true);
    }

    public boolean checkUpdates() {
        return getBoolean("check-updates", true);
    }

    public boolean verbose() {
        return getBoolean("verbose", true);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        String raw = values.get(normalizeKey(key));
        if (raw == null) {
            return defaultValue;
        }
        // Trim and lowercase first, so " TRUE " and "true" parse alike.
        String v = raw.trim().toLowerCase(Locale.ROOT);
        if (v.isEmpty()) {
            return defaultValue;
        }
        // Any value starting with "t" is true, as are "1", "yes" and "y"; everything else, such as
        // "on" or "false", is false.
        return v.startsWith("t") || v.equals("1") || v.equals("yes") || v.equals("y");
    }

    private boolean getBooleanAny(boolean defaultValue, String primaryKey, String... aliases) {
        String primary = normalizeKey(primaryKey);
        // containsKey means a present but blank primary value returns the default instead of
        // falling through to an alias.
        if (values.containsKey(primary)) {
            return getBoolean(primary, defaultValue);
        }

        for (String alias : aliases) {
            String normalized = normalizeKey(alias);
            if (values.containsKey(normalized)) {
                return getBoolean(normalized, defaultValue);
            }
        }

        return defaultValue;
    }

    public int getInt(String key, int defaultValue) {
        // Missing, blank or unparsable values return defaultValue via parseIntValue.
        return parseIntValue(values.get(normalizeKey(key)), defaultValue);
    }

    public String getString(String key, String defaultValue) {
        String raw = values.get(normalizeKey(key));
        if (raw == null) {
            return defaultValue;
        }
        String trimmed = raw.trim();
        // Whitespace-only values count as missing and yield defaultValue.
        return trimmed.isEmpty() ? defaultValue : trimmed;
    }

    private static String normalizeKey(String key) {
        // Null keys become "", which matches only a stored empty key.
        return Objects.requireNonNullElse(key, "").trim().toLowerCase(Locale.ROOT);
    }

    private static String normalizeWorldKey(String key) {
        // Same rule as normalizeKey, applied to world names both when storing and when looking up.
        return Objects.requireNonNullElse(key, "").trim().toLowerCase(Locale.ROOT);
    }

    private static int parseIntValue(String raw, int defaultValue) {
        if (raw == null) {
            return defaultValue;
        }

        String trimmed = raw.trim();
        if (trimmed.isEmpty()) {
            return defaultValue;
        }

        // Keeps only digits and minus signs, so values like "30 days" still parse.
        String digits = trimmed.replaceAll("[^0-9-]", "");
        // Inputs with no digits, such as "abc" giving "" or "-" alone, return the default.
        if (digits.isEmpty() || digits.equals("-")) {
            return defaultValue;
        }

        // Minus signs are kept wherever they appear, so "5-3" or "--5" fail here and return the
        // default. A decimal loses its point, so "1.5" parses as 15. Values beyond int range also
        // throw and fall back to the default.
        try {
            return Integer.parseInt(digits);
        }
        catch (NumberFormatException ignored) {
            return defaultValue;
        }
    }
}
