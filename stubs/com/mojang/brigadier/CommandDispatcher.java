// Stand-in for Brigadier's CommandDispatcher: registers literal roots, runs parsed input and gives completions.
package com.mojang.brigadier;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;

/**
 * Words are separated by single spaces and input has no leading slash. The only argument type is
 * the greedy string, so an argument node takes the whole rest of the input.
 */
public class CommandDispatcher<S> {
    private final Map<String, CommandNode<S>> roots = new LinkedHashMap<>();

    public synchronized LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        // A second root of the same name replaces the first here, while Brigadier merges its
        // command and children into the existing node.
        roots.put(node.getName(), node);
        return node;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> arguments = new HashMap<>();
        Collection<CommandNode<S>> children = roots();
        CommandNode<S> node = null;
        String rest = input;
        while (rest != null) {
            int space = rest.indexOf(' ');
            String word = space < 0 ? rest : rest.substring(0, space);
            CommandNode<S> next = null;
            for (CommandNode<S> child : children) {
                if (!child.canUse(source)) {
                    continue;
                }
                // The first usable child wins, so an argument sibling can shadow a matching
                // literal, while Brigadier tries a matching literal first.
                if (child instanceof ArgumentCommandNode) {
                    arguments.put(child.getName(), rest);
                    next = child;
                    break;
                }
                if (child.getName().equals(word)) {
                    next = child;
                    break;
                }
            }
            if (next == null) {
                throw new CommandSyntaxException("Unknown or incomplete command: " + input);
            }
            rest = next instanceof ArgumentCommandNode || space < 0 ? null : rest.substring(space + 1);
            node = next;
            children = next.getChildren();
        }
        if (node == null || node.getCommand() == null) {
            throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        }
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }

    /**
     * Completes the last word of the input: root literals while the cursor is still in the first
     * word, otherwise whatever the argument node's provider suggests.
     */
    public CompletableFuture<Suggestions> getCompletionSuggestions(String input, S source) {
        Collection<CommandNode<S>> children = roots();
        int start = 0;
        while (true) {
            String rest = input.substring(start);
            for (CommandNode<S> child : children) {
                if (child.canUse(source) && child instanceof ArgumentCommandNode<S> argument) {
                    SuggestionProvider<S> provider = argument.getCustomSuggestions();
                    SuggestionsBuilder builder = new SuggestionsBuilder(input, start);
                    try {
                        // With no custom provider this gives no completions, while Brigadier then
                        // asks the argument type for them.
                        return provider == null ? builder.buildFuture() : provider.getSuggestions(new CommandContext<>(source, Map.of()), builder);
                    }
                    catch (CommandSyntaxException e) {
                        return builder.buildFuture();
                    }
                }
            }
            int space = rest.indexOf(' ');
            CommandNode<S> next = null;
            SuggestionsBuilder builder = new SuggestionsBuilder(input, start);
            for (CommandNode<S> child : children) {
                if (!child.canUse(source)) {
                    continue;
                }
                if (space < 0 && child.getName().startsWith(rest.toLowerCase(Locale.ROOT))) {
                    builder.suggest(child.getName());
                }
                else if (space >= 0 && child.getName().equals(rest.substring(0, space))) {
                    next = child;
                }
            }
            if (next == null) {
                return builder.buildFuture();
            }
            children = next.getChildren();
            start += space + 1;
        }
    }

    private synchronized Collection<CommandNode<S>> roots() {
        return List.copyOf(roots.values());
    }
}
