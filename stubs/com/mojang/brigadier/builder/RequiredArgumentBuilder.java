// Stand-in for com.mojang.brigadier.builder.RequiredArgumentBuilder (com.mojang.brigadier.builder); just enough for the mod to compile and run here.
package com.mojang.brigadier.builder;

public class RequiredArgumentBuilder<S, T> extends com.mojang.brigadier.builder.ArgumentBuilder<S, com.mojang.brigadier.builder.RequiredArgumentBuilder<S, T>> {
    /** suggests: tab completion */
    public com.mojang.brigadier.builder.RequiredArgumentBuilder<S, T> suggests(com.mojang.brigadier.suggestion.SuggestionProvider<S> arg0) {
        throw new UnsupportedOperationException("stand-in");
    }
}
