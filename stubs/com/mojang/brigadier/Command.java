// Stand-in for com.mojang.brigadier.Command (com.mojang.brigadier); just enough for the mod to compile and run here.
package com.mojang.brigadier;

public interface Command<S> {
    /** run: execute (throws CommandSyntaxException) */
    int run(com.mojang.brigadier.context.CommandContext<S> arg0) throws com.mojang.brigadier.exceptions.CommandSyntaxException;
}
