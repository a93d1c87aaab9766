package net.coreprotect.language;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.logging.Logger;

/**
 * Loads the texts of the configured language from {@code language-<code>.yml} in the data folder,
 * one {@code PHRASE_NAME: text} line per phrase. Phrases the file leaves out keep their English
 * text.
 */
public final class LanguageService {

    private static final String DEFAULT_LANGUAGE = "en";

    private LanguageService() {
    }

    /** Overlays the language file on the English texts; English, or no file, keeps the defaults. */
    public static void loadLocal(Path dataFolder, String languageCode, Logger logger) {
        Objects.requireNonNull(dataFolder, "dataFolder");
        // A null code counts as empty, so it falls back to English. Case and surrounding spaces
        // are ignored, so " DE " reads language-de.yml.
        String code = Objects.requireNonNullElse(languageCode, "").trim().toLowerCase(Locale.ROOT);
        Path file = dataFolder.resolve("language-" + code + ".yml");
        // The English texts are installed again here, so a reload that switches back to English
        // or loses the file drops the texts loaded before.
        if (code.isEmpty() || code.equals(DEFAULT_LANGUAGE) || !Files.isRegularFile(file)) {
            Language.loadPhrases();
            return;
        }
        try {
            Language.overlay(read(file));
        }
        catch (IOException e) {
            // A broken language file should not stop the mod from enabling; English still works.
            Language.loadPhrases();
            // English has just been reinstalled, so this warning is always in English whatever the
            // configured language.
            logger.warning(Phrase.build(Phrase.LANGUAGE_LOAD_FAILED, file.getFileName().toString()));
        }
    }

    /**
     * Runs on the network thread. No translation host is known, so nothing is fetched; the local
     * file is loaded as at startup.
     */
    public static void translateIfNeeded(Path dataDirectory, String languageCode, Logger logger) {
        loadLocal(dataDirectory, languageCode, logger);
    }

    private static Map<Phrase, String> read(Path file) throws IOException {
        Map<Phrase, String> texts = new EnumMap<>(Phrase.class);
        // A file that is not valid UTF-8 fails here with an IOException, which lands in the catch
        // of loadLocal.
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            String trimmed = line.trim();
            // Only the first ':' splits name from text, so "LOOKUP_TIME: a: b" gives "a: b". Lines
            // with no ':' or an empty name are skipped.
            int split = trimmed.indexOf(':');
            // Only whole lines are comments: texts may contain '#', as in "r:#global".
            if (trimmed.startsWith("#") || split <= 0) {
                continue;
            }
            Phrase phrase = phrase(trimmed.substring(0, split).trim());
            if (phrase != null) {
                // A phrase listed twice keeps its last text.
                texts.put(phrase, unquote(trimmed.substring(split + 1).trim()));
            }
        }
        return texts;
    }

    private static Phrase phrase(String name) {
        try {
            // Names are matched case-insensitively, with Locale.ROOT so the upper-casing does not
            // depend on the server locale.
            return Phrase.valueOf(name.toUpperCase(Locale.ROOT));
        }
        catch (IllegalArgumentException e) {
            // Names of phrases this build does not have are skipped.
            return null;
        }
    }

    private static String unquote(String value) {
        // Quotes are stripped only as a matching pair at both ends, with no escapes. A lone quote
        // character is kept as the text.
        if (value.length() >= 2 && ((value.startsWith("\"") && value.endsWith("\"")) || (value.startsWith("'") && value.endsWith("'")))) {
            return value.substring(1, value.length() - 1);
        }
        return value;
    }
}
