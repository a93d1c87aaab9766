package net.coreprotect.language;

import java.util.EnumMap;
import java.util.Map;

/**
 * Holds the text of every {@link Phrase}. {@link #loadPhrases()} installs the built-in English
 * texts; {@link LanguageService} may overlay translated ones afterwards.
 */
public final class Language {

    private static final Map<Phrase, String> DEFAULTS = defaults();

    // Replaced as a whole, never changed in place, so readers on other threads always see a
    // complete table.
    private static volatile Map<Phrase, String> texts = DEFAULTS;

    private Language() {
    }

    /** Installs the built-in English texts, dropping any overlay loaded before. */
    public static void loadPhrases() {
        texts = DEFAULTS;
    }

    /** The current text of the phrase; its name when no text is known. */
    static String text(Phrase phrase) {
        String text = texts.get(phrase);
        return text == null ? phrase.name() : text;
    }

    /** Replaces the texts named in the overlay and keeps the English text of every other phrase. */
    static void overlay(Map<Phrase, String> translated) {
        Map<Phrase, String> merged = new EnumMap<>(DEFAULTS);
        merged.putAll(translated);
        texts = merged;
    }

    private static Map<Phrase, String> defaults() {
        Map<Phrase, String> map = new EnumMap<>(Phrase.class);
        // TEXTS (one put per phrase, in the enum's order)
        return map;
    }
}
