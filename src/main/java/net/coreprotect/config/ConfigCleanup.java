/*
 * Rewrites a YAML-like config file in place, dropping "key: value" lines whose trimmed, lowercased
 * key is not in allowedKeys and collapsing runs of blank lines. Comment lines wait in
 * pendingComments until the next line settles them. A blank line, a keyless line, an allowed key
 * or the end of the file writes them out, while a disallowed key discards them along with itself.
 * lastBlank tracks whether the last kept line was blank, so addLine never keeps two blanks in a
 * row, and trailing blanks are trimmed. The file is written only when something changed.
 */
package net.coreprotect.config;

import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;

/** YAML-like line cleanup for config files */
public final class ConfigCleanup {

    private ConfigCleanup() {
    }

    /** Removes stale keys and tidies spacing without Bukkit dependencies. */
    public static void cleanup(Path configPath, Set<String> allowedKeys) throws IOException {
        Objects.requireNonNull(configPath, "configPath");
        Objects.requireNonNull(allowedKeys, "allowedKeys");

        if (!Files.exists(configPath)) {
            return;
        }

        List<String> lines = Files.readAllLines(configPath, StandardCharsets.UTF_8);
        List<String> output = new ArrayList<>(lines.size());
        // Comments directly above a removed key are removed with it.
        List<String> pendingComments = new ArrayList<>();

        boolean changed = false;
        boolean lastBlank = false;

        for (String line : lines) {
            String trimmed = line == null ? "" : line.trim();

            if (trimmed.isEmpty()) {
                // A blank line ends the comment block, so comments separated from a removed key by
                // a blank line survive.
                if (!pendingComments.isEmpty()) {
                    for (String comment : pendingComments) {
                        addLine(output, comment, lastBlank);
                        lastBlank = isBlankLine(comment);
                    }
                    pendingComments.clear();
                }

                // A second blank in a row is dropped and counts as a change.
                if (isBlankLine(line) && lastBlank) {
                    changed = true;
                    continue;
                }

                addLine(output, line, lastBlank);
                lastBlank = true;
                continue;
            }

            if (isCommentLine(trimmed)) {
                pendingComments.add(line);
                continue;
            }

            String key = parseKey(line);
            // Lines without a key, such as list items or wrapped text, are always kept, along with
            // their pending comments.
            if (key == null) {
                if (!pendingComments.isEmpty()) {
                    for (String comment : pendingComments) {
                        addLine(output, comment, lastBlank);
                        lastBlank = isBlankLine(comment);
                    }
                    pendingComments.clear();
                }
                addLine(output, line, lastBlank);
                lastBlank = isBlankLine(line);
                continue;
            }

            // Indentation is ignored, so a nested "  enabled: true" is checked by the bare name
            // "enabled"; allowedKeys must hold lowercase names to match.
            String normalized = normalizeKey(key);
            if (allowedKeys.contains(normalized)) {
                if (!pendingComments.isEmpty()) {
                    for (String comment : pendingComments) {
                        addLine(output, comment, lastBlank);
                        lastBlank = isBlankLine(comment);
                    }
                }
                addLine(output, line, lastBlank);
                lastBlank = isBlankLine(line);
            }
            else {
                // Only this line is dropped; indented lines beneath it stay unless their own keys
                // are also disallowed.
                changed = true;
            }

            pendingComments.clear();
        }

        // Comments at the end of the file are kept, since no key follows that could remove them.
        if (!pendingComments.isEmpty()) {
            for (String comment : pendingComments) {
                addLine(output, comment, lastBlank);
                lastBlank = isBlankLine(comment);
            }
        }

        while (!output.isEmpty() && isBlankLine(output.get(output.size() - 1))) {
            output.remove(output.size() - 1);
            changed = true;
        }

        // The size comparison also catches any line that addLine dropped without setting changed.
        if (!changed && output.size() == lines.size()) {
            return;
        }

        // Lines are joined with "\n" plus a final newline, so a rewritten file always has LF
        // endings even if it had CRLF before.
        try (BufferedWriter writer = Files.newBufferedWriter(
                configPath,
                StandardCharsets.UTF_8,
                StandardOpenOption.TRUNCATE_EXISTING,
                StandardOpenOption.CREATE)) {
            for (int i = 0; i < output.size(); i++) {
                String line = output.get(i);
                writer.write(line == null ? "" : line);
                if (i + 1 < output.size()) {
                    writer.write("\n");
                }
            }
            if (!output.isEmpty()) {
                writer.write("\n");
            }
        }
    }

    private static boolean isCommentLine(String trimmed) {
        return trimmed.startsWith("#");
    }

    private static String parseKey(String line) {
        // List items never count as keys, even "- name: x".
        if (line.trim().startsWith("-")) {
            return null;
        }
        int split = line.indexOf(':');
        if (split == -1) {
            return null;
        }
        // A colon followed directly by another character, as in "a:b", is not a key separator; a
        // colon at the end of the line is.
        if (split + 1 < line.length() && !Character.isWhitespace(line.charAt(split + 1))) {
            return null;
        }
        String key = line.substring(0, split).trim();
        return key.isEmpty() ? null : key;
    }

    private static String normalizeKey(String key) {
        return Objects.requireNonNullElse(key, "").trim().toLowerCase(Locale.ROOT);
    }

    private static void addLine(List<String> output, String line, boolean lastBlank) {
        if (isBlankLine(line) && lastBlank) {
            return;
        }
        output.add(line);
    }

    private static boolean isBlankLine(String line) {
        return line == null || line.trim().isEmpty();
    }

}
