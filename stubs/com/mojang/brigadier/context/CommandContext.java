// Stand-in for com.mojang.brigadier.context.CommandContext (com.mojang.brigadier.context); just enough for the mod to compile and run here.
package com.mojang.brigadier.context;

public class CommandContext<S> {
    /** getSource: the ServerCommandSource */
    public S getSource() {
        throw new UnsupportedOperationException("stand-in");
    }
}
