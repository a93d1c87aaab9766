/*
 * Converts legacy colour-coded text into a component tree. & codes are first rewritten to §, then
 * the string is scanned, and each run of text between codes is appended to an empty root under the
 * style in force. §x sequences set a 24-bit colour, colour codes start a fresh style, and other
 * codes layer onto the current one. While appending, http, https and www URLs are split out and
 * given an open-URL style from FabricAdapters, and trailing punctuation is left as plain text.
 */
package net.coreprotect.platform;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.coreprotect.fabric.adapter.FabricAdapters;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_5250;
import net.minecraft.class_5251;

public final class LegacyText {

    private static final char ALT_COLOR_CHAR = '&';
    private static final char COLOR_CHAR = '\u00A7';
    private static final Pattern URL_PATTERN = Pattern.compile("(?i)\\b((?:https?://|www\\.)[a-z0-9.-]+(?::\\d+)?(?:/[^\\s§]*)?)");

    static final class_5251 COREPROTECT_DARK_AQUA = class_5251.method_27717(0x31B0E8);

    private LegacyText() {
    }

    public static class_2561 component(String message) {
        String text = translateColorCodes(message == null ? "" : message);
        class_5250 root = class_2561.method_43473();
        StringBuilder current = new StringBuilder();
        class_2583 style = class_2583.field_24360;

        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            // A § at the very end has no code to read, so it is kept as literal text.
            if (ch != COLOR_CHAR || i + 1 >= text.length()) {
                current.append(ch);
                continue;
            }

            // Hex is checked before single codes, because otherwise §x would be looked up as an
            // ordinary code.
            if (isHexColor(text, i)) {
                // Each style change first flushes the text gathered so far under the old style.
                append(root, current, style);
                // A hex colour replaces the whole style and drops earlier modifiers; for example,
                // §x§f§f§0§0§0§0 gives colour 0xFF0000.
                style = class_2583.field_24360.method_27703(class_5251.method_27717(parseHexColor(text, i)));
                // skip the remaining "x" marker and six colour-code pairs
                i += 13;
                continue;
            }

            append(root, current, style);
            // The code character is consumed even when unknown, so an unrecognised §-pair vanishes
            // from the output.
            class_124 formatting = class_124.method_544(text.charAt(++i));
            if (formatting == null) {
                continue;
            }
            if (formatting == class_124.field_1070) {
                style = class_2583.field_24360;
            } else if (isColorFormatting(formatting)) {
                // A colour starts from an empty style, so modifiers set before it are cleared.
                style = class_2583.field_24360.method_10977(formatting);
            } else {
                // Other codes add to the current style, so a modifier after a colour keeps that
                // colour.
                style = style.method_27706(formatting);
            }
        }

        // Flushes the last run, which also covers text with no codes at all.
        append(root, current, style);
        return root;
    }

    public static String translateColorCodes(String text) {
        // Null in gives null out, unlike component(), which substitutes empty text first.
        if (text == null) {
            return null;
        }

        char[] output = text.toCharArray();
        // Stops one short of the end, because a trailing & has no code after it; only & followed
        // by a valid code converts, so "&&a" becomes "&§a" and "&z" stays as written.
        for (int i = 0; i < output.length - 1; i++) {
            if (output[i] == ALT_COLOR_CHAR && isColorCode(output[i + 1])) {
                output[i] = COLOR_CHAR;
                // Lowercasing means "&L" and "&l" both produce §l.
                output[i + 1] = Character.toLowerCase(output[i + 1]);
            }
        }
        return new String(output);
    }

    private static boolean isColorCode(char code) {
        if (code >= '0' && code <= '9') {
            return true;
        }
        if (code >= 'a' && code <= 'f') {
            return true;
        }
        if (code >= 'A' && code <= 'F') {
            return true;
        }
        // Besides hex digits in either case, the letters k, l, m, n, o, r and x are accepted in
        // either case.
        return "KkLlMmNnOoRrXx".indexOf(code) >= 0;
    }

    private static boolean isColorFormatting(class_124 formatting) {
        // The sixteen listed values start a fresh colour style in component(); every other value
        // is treated as a modifier.
        return switch (formatting) {
            case field_1074,
                    field_1058,
                    field_1077,
                    field_1062,
                    field_1079,
                    field_1064,
                    field_1065,
                    field_1080,
                    field_1063,
                    field_1078,
                    field_1060,
                    field_1075,
                    field_1061,
                    field_1076,
                    field_1054,
                    field_1068 -> true;
            default -> false;
        };
    }

    // Hex colours use the form §x§r§r§g§g§b§b
    private static boolean isHexColor(String text, int start) {
        // All fourteen characters, §x plus six §-digit pairs, must exist, so index start + 13 must
        // be inside the text.
        if (start + 13 >= text.length() || Character.toLowerCase(text.charAt(start + 1)) != 'x') {
            return false;
        }

        for (int i = 0; i < 6; i++) {
            // After §x, even offsets must be § and odd offsets a hex digit in either case.
            if (text.charAt(start + 2 + i * 2) != COLOR_CHAR
                    || Character.digit(text.charAt(start + 3 + i * 2), 16) < 0) {
                return false;
            }
        }
        return true;
    }

    private static int parseHexColor(String text, int start) {
        int rgb = 0;
        for (int i = 0; i < 6; i++) {
            // Each digit shifts in four bits, with the first digit most significant; digits 1 to 6
            // give 0x123456.
            rgb = (rgb << 4) | Character.digit(text.charAt(start + 3 + i * 2), 16);
        }
        return rgb;
    }

    private static void append(class_5250 root, StringBuilder current, class_2583 style) {
        // Empty runs, such as between two adjacent codes, add no sibling.
        if (current.isEmpty()) {
            return;
        }
        appendWithLinks(root, current.toString(), style);
        current.setLength(0);
    }

    private static void appendWithLinks(class_5250 root, String text, class_2583 style) {
        Matcher matcher = URL_PATTERN.matcher(text);
        int index = 0;
        while (matcher.find()) {
            int start = matcher.start();
            // group(1) spans the whole match, so each trimmed trailing character moves the end
            // back by one.
            int end = trimUrlEnd(matcher.group(1), matcher.end());
            if (end <= start) {
                continue;
            }
            if (start > index) {
                root.method_10852(class_2561.method_43470(text.substring(index, start)).method_27696(style));
            }

            String display = text.substring(start, end);
            URI uri = url(display);
            // A match that fails URI parsing, or lacks an http(s) scheme or a host, is still
            // shown, just without a link.
            if (uri == null) {
                root.method_10852(class_2561.method_43470(display).method_27696(style));
            } else {
                root.method_10852(class_2561.method_43470(display).method_27696(FabricAdapters.get().withOpenUrl(style, uri)));
            }
            // Trimmed punctuation sits after index, so it joins the next plain segment.
            index = end;
        }

        if (index < text.length()) {
            root.method_10852(class_2561.method_43470(text.substring(index)).method_27696(style));
        }
    }

    // Drops trailing punctuation that is more likely sentence text than part of the URL
    private static int trimUrlEnd(String url, int end) {
        // Example: a match ending in ")." loses both characters, and the end moves back by two.
        int trimmed = end;
        int length = url.length();
        while (length > 0) {
            char ch = url.charAt(length - 1);
            if (ch == '.' || ch == ',' || ch == ';' || ch == ':' || ch == '!' || ch == '?' || ch == ')') {
                trimmed--;
                length--;
                continue;
            }
            break;
        }
        return trimmed;
    }

    private static URI url(String display) {
        String value = display == null ? "" : display.trim();
        if (value.isEmpty()) {
            return null;
        }
        if (value.regionMatches(true, 0, "www.", 0, 4)) {
            value = "https://" + value;
        }
        try {
            URI uri = new URI(value);
            String scheme = uri.getScheme();
            // Only http and https with a host produce a link; anything else, including a parse
            // error, returns null.
            if (scheme == null || (!scheme.equalsIgnoreCase("http") && !scheme.equalsIgnoreCase("https"))
                    || uri.getHost() == null) {
                return null;
            }
            return uri;
        } catch (URISyntaxException exception) {
            return null;
        }
    }
}
