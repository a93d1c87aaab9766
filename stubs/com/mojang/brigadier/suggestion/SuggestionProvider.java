// Stand-in for com.mojang.brigadier.suggestion.SuggestionProvider (com.mojang.brigadier.suggestion); just enough for the mod to compile and run here.
package com.mojang.brigadier.suggestion;

public interface SuggestionProvider<S> {
    /** getSuggestions: suggestions (throws CommandSyntaxException) */
    java.util.concurrent.CompletableFuture<com.mojang.brigadier.suggestion.Suggestions> getSuggestions(com.mojang.brigadier.context.CommandContext<S> arg0, com.mojang.brigadier.suggestion.SuggestionsBuilder arg1) throws com.mojang.brigadier.exceptions.CommandSyntaxException;
}
