// Stand-in for com.mojang.brigadier.CommandDispatcher (com.mojang.brigadier); just enough for the mod to compile and run here.
package com.mojang.brigadier;

public class CommandDispatcher<S> {
    /** register: register root literal */
    public com.mojang.brigadier.tree.LiteralCommandNode<S> register(com.mojang.brigadier.builder.LiteralArgumentBuilder<S> arg0) {
        throw new UnsupportedOperationException("stand-in");
    }
}
