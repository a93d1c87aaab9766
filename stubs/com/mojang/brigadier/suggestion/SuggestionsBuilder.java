// Stand-in for com.mojang.brigadier.suggestion.SuggestionsBuilder (com.mojang.brigadier.suggestion); just enough for the mod to compile and run here.
package com.mojang.brigadier.suggestion;

public class SuggestionsBuilder {
    /** getInput: full input line */
    public String getInput() {
        throw new UnsupportedOperationException("stand-in");
    }
    /** getStart: start offset of the argument */
    public int getStart() {
        throw new UnsupportedOperationException("stand-in");
    }
    /** createOffset: builder starting at offset */
    public com.mojang.brigadier.suggestion.SuggestionsBuilder createOffset(int arg0) {
        throw new UnsupportedOperationException("stand-in");
    }
    /** suggest: add suggestion */
    public com.mojang.brigadier.suggestion.SuggestionsBuilder suggest(String arg0) {
        throw new UnsupportedOperationException("stand-in");
    }
    /** buildFuture: completed future */
    public java.util.concurrent.CompletableFuture<com.mojang.brigadier.suggestion.Suggestions> buildFuture() {
        throw new UnsupportedOperationException("stand-in");
    }
}
