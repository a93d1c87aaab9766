/*
 * Registers the co, core and coreprotect root commands with Brigadier. Each root forwards
 * execution, permission checks and suggestions to one shared FabricCommandBridge. Everything after
 * the label is captured as one greedy string and split on whitespace. For suggestions, the full
 * input is parsed again and the builder is offset so that only the word being typed is replaced.
 */
package net.coreprotect.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;

import net.minecraft.class_2168;
import net.minecraft.class_2170;

public final class CommandRegistration {

    /**
     * Built once when the class loads. All three roots share this bridge and its router.
     */
    private static final FabricCommandBridge BRIDGE = new FabricCommandBridge(CoreProtectCommandBootstrap.createRouter());

    private CommandRegistration() {
    }

    /**
     * Each alias gets an identical tree, so all three labels behave the same way.
     */
    public static void register(CommandDispatcher<class_2168> dispatcher) {
        dispatcher.register(root("co"));
        dispatcher.register(root("core"));
        dispatcher.register(root("coreprotect"));
    }

    private static LiteralArgumentBuilder<class_2168> root(String label) {
        // requires hides the root from senders who fail the base check. The bare label runs with
        // no arguments. The greedy "args" node takes the rest of the line.
        return class_2170.method_9247(label)
                .requires(source -> BRIDGE.canUse(source, label))
                .executes(ctx -> execute(ctx, label, List.of()))
                .then(class_2170.method_9244("args", StringArgumentType.greedyString())
                        .suggests((ctx, builder) -> suggest(ctx, label, builder))
                        .executes(ctx -> execute(ctx, label, parseArgs(StringArgumentType.getString(ctx, "args")))));
    }

    private static int execute(CommandContext<class_2168> ctx, String label, List<String> args) {
        // Maps the bridge's boolean to Brigadier's result, 1 for true and 0 for false.
        return BRIDGE.execute(ctx.getSource(), label, args) ? 1 : 0;
    }

    private static CompletableFuture<Suggestions> suggest(CommandContext<class_2168> ctx, String label, SuggestionsBuilder builder) {
        // Reads the builder's full input instead of the argument node, because the greedy node
        // covers every word and the router needs them split.
        List<String> args = parseSuggestionArgs(argumentInput(builder.getInput(), label));
        SuggestionsBuilder currentArgBuilder = currentArgumentBuilder(builder);
        for (String suggestion : BRIDGE.tabComplete(ctx.getSource(), label, args)) {
            currentArgBuilder.suggest(suggestion);
        }
        return currentArgBuilder.buildFuture();
    }

    static SuggestionsBuilder currentArgumentBuilder(SuggestionsBuilder builder) {
        // Moves the suggestion start to the current word, so an accepted suggestion replaces that
        // word and leaves the earlier ones in place.
        return builder.createOffset(currentArgumentStart(builder.getInput(), builder.getStart()));
    }

    // Finds where the last whitespace-separated word begins, not before argumentStart.
    static int currentArgumentStart(String input, int argumentStart) {
        // The start index is clamped into the input's bounds. Example: "co rollback u:al" with
        // argumentStart 3 scans back from 16 and stops at 12, where "u:al" begins. Input that ends
        // in a space returns its own length.
        if (input == null || input.isEmpty()) {
            return 0;
        }
        int start = Math.max(0, Math.min(argumentStart, input.length()));
        int index = input.length();
        while (index > start && !Character.isWhitespace(input.charAt(index - 1))) {
            index--;
        }
        return index;
    }

    private static String argumentInput(String input, String label) {
        // Removes the root label from the input. For "co lookup " the result is "lookup ". If the
        // text does not start with the label, everything after the first space is used instead.
        if (input == null || input.isBlank()) {
            return "";
        }
        String trimmed = input.stripLeading();
        if (trimmed.equals(label)) {
            return "";
        }
        if (trimmed.startsWith(label + " ")) {
            return trimmed.substring(label.length() + 1);
        }

        int space = trimmed.indexOf(' ');
        return space < 0 ? "" : trimmed.substring(space + 1);
    }

    private static List<String> parseArgs(String raw) {
        // Splits on runs of whitespace, so repeated spaces never produce empty arguments. Blank
        // input gives an empty list.
        String trimmed = raw == null ? "" : raw.trim();
        if (trimmed.isEmpty()) {
            return List.of();
        }
        return Arrays.stream(trimmed.split("\\s+")).toList();
    }

    private static List<String> parseSuggestionArgs(String raw) {
        if (raw == null || raw.isEmpty()) {
            // An empty string stands for the word not yet typed. With nothing entered, this makes
            // the router offer the top-level names.
            return List.of("");
        }
        String normalized = raw.toLowerCase(Locale.ROOT);
        // A trailing space means a new word has started. For example "lookup " becomes ["lookup",
        // ""], so completion moves to the next position. Input is lowercased first.
        if (normalized.endsWith(" ")) {
            List<String> args = new ArrayList<>(parseArgs(normalized));
            args.add("");
            return args;
        }
        return parseArgs(normalized);
    }
}
