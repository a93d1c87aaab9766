// Stand-in for Brigadier's ArgumentCommandNode: a named argument node with its suggestion provider.
package com.mojang.brigadier.tree;

import java.util.List;
import java.util.function.Predicate;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.suggestion.SuggestionProvider;

/**
 * Unlike Brigadier's node, this one keeps no argument type.
 */
public class ArgumentCommandNode<S> extends CommandNode<S> {
    private final SuggestionProvider<S> customSuggestions;

    public ArgumentCommandNode(String name, SuggestionProvider<S> customSuggestions, Predicate<S> requirement,
            Command<S> command, List<CommandNode<S>> children) {
        super(name, requirement, command, children);
        this.customSuggestions = customSuggestions;
    }

    public SuggestionProvider<S> getCustomSuggestions() {
        return customSuggestions;
    }
}
