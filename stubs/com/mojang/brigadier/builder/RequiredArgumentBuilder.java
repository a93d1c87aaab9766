// Stand-in for Brigadier's RequiredArgumentBuilder: builds a named argument node with optional suggestions.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.mojang.brigadier.tree.ArgumentCommandNode;

public class RequiredArgumentBuilder<S, T> extends ArgumentBuilder<S, RequiredArgumentBuilder<S, T>> {
    private final String name;
    private SuggestionProvider<S> suggestionsProvider;

    private RequiredArgumentBuilder(String name) {
        this.name = name;
    }

    // The only argument type here is the greedy string, so the type itself is not kept.
    public static <S, T> RequiredArgumentBuilder<S, T> argument(String name, ArgumentType<T> type) {
        return new RequiredArgumentBuilder<>(name);
    }

    public RequiredArgumentBuilder<S, T> suggests(SuggestionProvider<S> provider) {
        this.suggestionsProvider = provider;
        return this;
    }

    @Override
    protected RequiredArgumentBuilder<S, T> getThis() {
        return this;
    }

    @Override
    public ArgumentCommandNode<S> build() {
        return new ArgumentCommandNode<>(name, suggestionsProvider, requirement, command, arguments);
    }
}
