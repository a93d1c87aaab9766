/*
 * Encodes clickable and hover text as inline markup strings, and later parses those strings into
 * text components. Builders such as command, popup, coordinates and pageNavigation wrap segments
 * as <COMPONENT>TYPE|data|display</COMPONENT>, so messages stay plain strings until component
 * walks them. component passes each tag body to appendComponent and the text between tags to
 * LegacyText. Pipes inside tooltips travel as <PIPE/> and are restored on parsing.
 */
package net.coreprotect.platform;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

import net.coreprotect.fabric.adapter.FabricAdapters;
import net.coreprotect.language.Phrase;
import net.coreprotect.util.WorldNames;
import net.coreprotect.util.WorldUtils;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_5250;

public final class ComponentChat {

    public static final String COMPONENT_TAG_OPEN = "<COMPONENT>";
    public static final String COMPONENT_TAG_CLOSE = "</COMPONENT>";
    public static final String COMPONENT_COMMAND = "COMMAND";
    public static final String COMPONENT_POPUP = "POPUP";
    public static final String COMPONENT_PIPE = "<PIPE/>";

    private static final String BACK_ARROW = "◀ ";
    private static final String NEXT_ARROW = " ▶ ";

    private ComponentChat() {
    }

    /**
     * Scans left to right, appending the text between tags, and anything after the last tag, as
     * legacy-formatted text. hoverEvents decides whether tooltips are attached.
     */
    public static class_5250 component(String message, boolean hoverEvents) {
        final String text = message == null ? "" : message;
        class_5250 root = class_2561.method_43473();
        int index = 0;
        while (index < text.length()) {
            final int open = text.indexOf(COMPONENT_TAG_OPEN, index);
            if (open < 0) {
                root.method_10852(LegacyText.component(text.substring(index)));
                break;
            }
            if (open > index) {
                root.method_10852(LegacyText.component(text.substring(index, open)));
            }
            final int contentStart = open + COMPONENT_TAG_OPEN.length();
            final int close = text.indexOf(COMPONENT_TAG_CLOSE, contentStart);
            // An opening tag with no closing tag is kept as literal text from the tag onward, and
            // the scan ends there.
            if (close < 0) {
                root.method_10852(LegacyText.component(text.substring(open)));
                break;
            }
            appendComponent(root, text.substring(contentStart, close), hoverEvents);
            index = close + COMPONENT_TAG_CLOSE.length();
        }
        return root;
    }

    /**
     * The display text may contain pipes, because appendComponent splits the body into at most
     * three parts.
     */
    public static String command(String command, String display) {
        return COMPONENT_TAG_OPEN + COMPONENT_COMMAND + "|" + command + "|" + display + COMPONENT_TAG_CLOSE;
    }

    public static String popup(String display, String tooltip) {
        if (tooltip == null || tooltip.isBlank()) {
            return display;
        }
        return COMPONENT_TAG_OPEN + COMPONENT_POPUP + "|" + escapePipes(tooltip) + "|" + display + COMPONENT_TAG_CLOSE;
    }

    public static String coordinates(String commandLabel, String world, int x, int y, int z, boolean displayWorld, boolean italic) {
        final DecimalFormat decimalFormat = new DecimalFormat("#.##", new DecimalFormatSymbols(java.util.Locale.ROOT));
        final String label = sanitizeCommandLabel(commandLabel);
        final String worldName = WorldNames.normalize(world);
        // Worked example: label co with x 10, y 64 and z -3 gives /co teleport <world> 10.5 64
        // -2.5, and the display (x10/y64/z-3).
        final String command = "/" + label + " teleport " + WorldNames.commandArgument(worldName) + " "
            + decimalFormat.format(x + 0.5) + " " + y + " " + decimalFormat.format(z + 0.5);
        final String worldDisplay = displayWorld ? "/" + WorldNames.display(worldName) : "";
        final String display = "§7" + (italic ? "§o" : "") + "(x" + x + "/y" + y + "/z" + z + worldDisplay + ")";
        return command(command, display);
    }

    /**
     * Builds the page footer: back and next arrows linking to /label l with page-1 and page+1, the
     * current page over the total, and, when there is more than one page, a window of page links.
     * For example, page 5 of 10 gives (1 ... 3 | 4 | 5 | 6 | 7 ... 10), with 5 underlined and not
     * linked.
     */
    public static String pageNavigation(String commandLabel, int page, int totalPages) {
        final String label = sanitizeCommandLabel(commandLabel);
        final StringBuilder message = new StringBuilder();
        String backArrow = "";
        if (page > 1) {
            backArrow = command("/" + label + " l " + (page - 1), BACK_ARROW);
        }

        String nextArrow = " ";
        if (page < totalPages) {
            nextArrow = command("/" + label + " l " + (page + 1), NEXT_ARROW);
        }

        final StringBuilder pagination = new StringBuilder();
        if (totalPages > 1) {
            pagination.append("§7").append("(");
            // From page 4 on, page 1 is linked first. It is followed by an ellipsis when the page
            // is above 4 and there are more than seven pages, and by a bar otherwise.
            if (page > 3) {
                pagination.append("§f").append(command("/" + label + " l 1", "1 "));
                pagination.append(page > 4 && totalPages > 7 ? "§7... " : "§7| ");
            }

            int displayStart = Math.max(1, page - 2);
            int displayEnd = Math.min(totalPages, page + 2);
            // The window starts at two pages either side of the current one. From page 1000, or
            // past page 101 with over 99999 pages, it shrinks to one page each side; for example,
            // page 1000 of 2000 shows 999 to 1001.
            if (page > 999 || (page > 101 && totalPages > 99999)) {
                displayStart = displayStart + 1 < displayEnd ? displayStart + 1 : displayStart;
                displayEnd = displayEnd - 1 > displayStart ? displayEnd - 1 : displayEnd;
                if (displayStart > totalPages - 3) {
                    displayStart = Math.max(1, totalPages - 3);
                }
            } else {
                // Otherwise the window is widened to about six pages near either end: page 1 of 10
                // shows 1 to 6, and page 10 of 10 shows 5 to 10.
                if (displayStart > totalPages - 5) {
                    displayStart = Math.max(1, totalPages - 5);
                }
                if (displayEnd < 6) {
                    displayEnd = Math.min(totalPages, 6);
                }
            }

            // Above page 99999 the window is narrowed again, usually to the current page alone.
            if (page > 99999) {
                displayStart = displayStart + 1 < displayEnd ? displayStart + 1 : displayStart;
                displayEnd = displayEnd - 1 >= displayStart ? displayEnd - 1 : displayEnd;
                if (page == totalPages - 1) {
                    displayEnd = totalPages - 1;
                }
                if (displayStart < displayEnd) {
                    displayStart = displayEnd;
                }
            }

            // Page 1 is already linked up front, so it is not repeated here; without this step,
            // page 4 of 4 would start the window at 1.
            if (page > 3 && displayStart == 1) {
                displayStart = 2;
            }

            for (int displayPage = displayStart; displayPage <= displayEnd; displayPage++) {
                if (page == displayPage) {
                    pagination.append("§f").append("§n").append(displayPage).append("§r").append(displayPage < totalPages ? " " : "");
                } else {
                    pagination.append("§f").append(command("/" + label + " l " + displayPage, displayPage + (displayPage < totalPages ? " " : "")));
                }
                if (displayPage < displayEnd) {
                    pagination.append("§7").append("| ");
                }
            }

            // When the window ends before the last page, the last page follows: after an ellipsis
            // if at least one page is skipped, and after a bar otherwise.
            if (displayEnd < totalPages) {
                pagination.append(displayEnd < totalPages - 1 ? "§7... " : "§7| ");
                if (page == totalPages) {
                    pagination.append("§f").append("§n").append(totalPages);
                } else {
                    pagination.append("§f").append(command("/" + label + " l " + totalPages, Integer.toString(totalPages)));
                }
            }
            pagination.append("§7").append(")");
        }

        return message.append("§f")
            .append(backArrow)
            .append("§x§3§1§b§0§e§8")
            .append(Phrase.build(Phrase.LOOKUP_PAGE, "§f" + page + "/" + totalPages))
            .append(nextArrow)
            .append(pagination)
            .toString();
    }

    /**
     * Inserting a space into each tag stops component from recognising it, so text passed through
     * here is shown as written instead of becoming links.
     */
    public static String escapeComponentTags(String text) {
        return (text == null ? "" : text)
            .replace(COMPONENT_TAG_OPEN, "< COMPONENT>")
            .replace(COMPONENT_TAG_CLOSE, "</ COMPONENT>");
    }

    private static void appendComponent(class_5250 root, String encoded, boolean hoverEvents) {
        // The limit of three keeps pipes inside the display text. A body with fewer than three
        // parts is shown literally, tags included.
        final String[] data = encoded.split("\\|", 3);
        if (data.length < 3) {
            root.method_10852(LegacyText.component(COMPONENT_TAG_OPEN + encoded + COMPONENT_TAG_CLOSE));
            return;
        }

        if (COMPONENT_COMMAND.equals(data[0])) {
            final String command = data[1];
            // The display gets a run-command click. With hover events on, its tooltip shows the
            // command as rewritten by hoverCommandFilter.
            final class_5250 component = LegacyText.component(processComponent(data[2])).method_27661()
                .method_27694(style -> FabricAdapters.get().withRunCommand(style, command));
            if (hoverEvents) {
                component.method_27694(style -> FabricAdapters.get().withShowText(style, LegacyText.component(hoverCommandFilter(command))));
            }
            root.method_10852(component);
            return;
        }

        // A popup without hover events, or an unknown type, falls through to plain display text.
        if (COMPONENT_POPUP.equals(data[0]) && hoverEvents) {
            root.method_10852(LegacyText.component(processComponent(data[2])).method_27661()
                .method_27694(style -> FabricAdapters.get().withShowText(style, LegacyText.component(processComponent(data[1])))));
            return;
        }

        root.method_10852(LegacyText.component(processComponent(data[2])));
    }

    private static String processComponent(String component) {
        return component == null ? "" : component.replace(COMPONENT_PIPE, "|");
    }

    private static String escapePipes(String tooltip) {
        return tooltip.replace("|", COMPONENT_PIPE);
    }

    /**
     * Makes a stored command readable in a tooltip. It lowercases the command, spells the l
     * subcommand as page, and replaces a numeric wid: world argument with its world name when one
     * resolves. It also turns teleport coordinates back into block numbers, so /co teleport w 10.5
     * 64 -2.5 becomes /co teleport w 10 64 -3.
     */
    private static String hoverCommandFilter(String command) {
        final String[] data = (command == null ? "" : command.toLowerCase(java.util.Locale.ROOT)).split("\\s+");
        if (data.length > 2) {
            if (data[1].equals("l")) {
                data[1] = "page";
            }
            if (data.length > 2 && data[2].startsWith("wid:")) {
                final String worldIdText = data[2].substring("wid:".length());
                if (!worldIdText.isBlank() && worldIdText.equals(worldIdText.replaceAll("[^0-9]", ""))) {
                    final String resolved = WorldUtils.worldName(Integer.parseInt(worldIdText));
                    if (!resolved.isBlank()) {
                        data[2] = WorldNames.commandArgument(resolved);
                    }
                }
            }
            if (data[1].equals("teleport") && data.length > 5) {
                data[3] = integerCoordinate(data[3], -0.5);
                data[4] = integerCoordinate(data[4], 0.0);
                data[5] = integerCoordinate(data[5], -0.5);
            }
        }
        return String.join(" ", data).trim();
    }

    /**
     * The cast truncates toward zero, so -2.5 plus -0.5 gives -3.0 and then -3. A value that fails
     * to parse is returned unchanged.
     */
    private static String integerCoordinate(String value, double offset) {
        if (value == null || value.isBlank()) {
            return "";
        }
        try {
            return Integer.toString((int) (Double.parseDouble(value) + offset));
        }
        catch (NumberFormatException ignored) {
            return value;
        }
    }

    /**
     * Keeps only lowercase letters, digits, underscores and hyphens, so "Co!" becomes co; an empty
     * result falls back to co.
     */
    private static String sanitizeCommandLabel(String label) {
        final String normalized = label == null ? "" : label.trim().toLowerCase(java.util.Locale.ROOT).replaceAll("[^a-z0-9_-]", "");
        return normalized.isEmpty() ? "co" : normalized;
    }
}
