package net.coreprotect.config;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import net.coreprotect.util.WorldNames;

/**
 * Reads {@code config.yml} from the data folder, writing the defaults first when it is missing.
 * A world changes settings through its own {@code <world>.yml} beside it ({@code the_nether.yml},
 * {@code overworld.yml}), listing only the keys it changes.
 */
public final class ConfigService {

    /**
     * Also excluded by name when the folder is scanned for world files, so it is never taken as a
     * world.
     */
    private static final String CONFIG_FILE = "config.yml";

    /**
     * Written as is only when config.yml is absent. knownKeys() also parses this text, so a key
     * added here becomes a known key without a second list. Every setting line must stay a flat
     * "key: value" line that parse() understands.
     */
    private static final String DEFAULT_CONFIG = """
            # CoreProtect settings. A world can change any of them in its own <world>.yml
            # file in this folder, for example the_nether.yml.

            # Database and storage. table-prefix applies to MySQL only; SQLite uses co_.
            use-mysql: false
            table-prefix: co_fabric_
            mysql-host: 127.0.0.1
            mysql-port: 3306
            mysql-database: database
            mysql-username: root
            mysql-password: ""
            enable-ssl: false
            maximum-pool-size: 10
            sqlite-file: database.db
            disable-wal: false
            sqlite-checkpoint-interval-seconds: 30
            database-lock: true

            # General
            language: en
            donation-key: ""
            default-radius: 10
            max-radius: 100
            hover-events: true
            check-updates: true
            verbose: true
            error-reporting: true
            api-enabled: true
            worldedit: true
            network-debug: false
            auto-purge: false
            auto-purge-time: ""

            # Block logging
            block-place: true
            block-break: true
            natural-break: true
            block-movement: true
            pistons: true
            duplicate-suppression: true
            block-burn: true
            block-ignite: true
            fire-extinguish: false
            explosions: true
            entity-change: true
            entity-kills: true

            # Environment
            water-flow: true
            lava-flow: true
            liquid-tracking: true
            buckets: true
            leaf-decay: true
            tree-growth: true
            mushroom-growth: true
            vine-growth: true
            sculk-spread: true
            portals: true

            # Players and items
            player-interactions: true
            container-transactions: true
            item-transactions: true
            item-drops: true
            item-pickups: true
            hopper-transactions: true
            hopper-filter-meta: false

            # Rollbacks
            rollback-items: true
            rollback-entities: true
            exclude-tnt: false
            skip-generic-data: true
            unknown-logging: false

            # Chat and sessions
            player-messages: true
            player-commands: true
            player-sessions: true
            player-usernames: true
            sign-text: true
            log-cancelled-chat: true
            """;

    /**
     * The keys of the default file plus the older name that CoreProtectConfig still reads, so a
     * config written before the rename keeps its setting.
     */
    private static final Set<String> KNOWN_KEYS = knownKeys();

    private ConfigService() {
    }

    /**
     * Creates the folder when needed and never overwrites an existing config.yml. Any I/O failure
     * aborts the whole load, including a world file that cannot be read.
     */
    public static CoreProtectConfig loadOrCreate(Path dataFolder) throws IOException {
        Objects.requireNonNull(dataFolder, "dataFolder");
        Files.createDirectories(dataFolder);
        Path configFile = dataFolder.resolve(CONFIG_FILE);
        if (!Files.exists(configFile)) {
            Files.writeString(configFile, DEFAULT_CONFIG, StandardCharsets.UTF_8);
        }
        // Runs before config.yml is read, so the values returned are those of the file after
        // cleanup.
        ConfigCleanup.cleanup(configFile, KNOWN_KEYS);

        // Two file names can normalize to the same world. The one the directory lists later then
        // replaces the earlier, and that order is not defined.
        Map<String, Map<String, String>> worldValues = new LinkedHashMap<>();
        try (DirectoryStream<Path> files = Files.newDirectoryStream(dataFolder, "*.yml")) {
            for (Path file : files) {
                // The glob guarantees the ".yml" suffix, so the substring below stays in range.
                // For example, "the_nether.yml" gives "the_nether".
                String name = file.getFileName().toString();
                // The language files share the folder and are not world settings.
                if (name.equals(CONFIG_FILE) || name.startsWith("language-")) {
                    continue;
                }
                // Normalized like every other world argument, so "overworld", "world" and
                // "nether" name the vanilla worlds; CoreProtectConfig matches a modded world's
                // name without its namespace.
                worldValues.put(WorldNames.normalize(name.substring(0, name.length() - ".yml".length())), read(file));
            }
        }
        return new CoreProtectConfig(dataFolder, read(configFile), worldValues);
    }

    private static Map<String, String> read(Path file) throws IOException {
        return parse(Files.readAllLines(file, StandardCharsets.UTF_8));
    }

    /**
     * A flat line reader, not a YAML parser. Indentation, lists and nesting are ignored, and a key
     * that appears twice keeps its last value.
     */
    private static Map<String, String> parse(List<String> lines) {
        Map<String, String> values = new LinkedHashMap<>();
        for (String line : lines) {
            String trimmed = line.trim();
            // Splits at the first colon, so values may contain more colons: "mysql-host: ::1"
            // gives the value "::1". A line that starts with a colon has an empty key and is
            // skipped.
            int split = trimmed.indexOf(':');
            if (trimmed.startsWith("#") || split <= 0) {
                continue;
            }
            // CoreProtectConfig only finds keys stored trimmed and lower-cased.
            values.put(trimmed.substring(0, split).trim().toLowerCase(Locale.ROOT), value(trimmed.substring(split + 1).trim()));
        }
        return values;
    }

    /** A quoted value is taken as written; an unquoted one ends at a " #" comment. */
    private static String value(String raw) {
        // Text after the closing quote is dropped, and there are no escapes. "a # b" # note gives
        // a # b, and "" gives the empty string.
        if (raw.length() >= 2 && (raw.charAt(0) == '"' || raw.charAt(0) == '\'')) {
            int end = raw.indexOf(raw.charAt(0), 1);
            // Without a closing quote the value falls through and keeps its opening quote
            // character.
            if (end > 0) {
                return raw.substring(1, end);
            }
        }
        // Only a # preceded by whitespace starts a comment. "true # on" gives "true", while "a#b"
        // stays whole.
        return raw.split("\\s#", 2)[0].trim();
    }

    /**
     * username-changes is added by hand because it is not a line of DEFAULT_CONFIG. The returned
     * copy is immutable.
     */
    private static Set<String> knownKeys() {
        Set<String> keys = new HashSet<>(parse(DEFAULT_CONFIG.lines().toList()).keySet());
        keys.add("username-changes");
        return Set.copyOf(keys);
    }
}
