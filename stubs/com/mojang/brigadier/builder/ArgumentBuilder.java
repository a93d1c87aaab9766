// Stand-in for com.mojang.brigadier.builder.ArgumentBuilder (com.mojang.brigadier.builder); just enough for the mod to compile and run here.
package com.mojang.brigadier.builder;

public abstract class ArgumentBuilder<S, T extends com.mojang.brigadier.builder.ArgumentBuilder<S, T>> {
    /** requires: visibility/permission predicate */
    public T requires(java.util.function.Predicate<S> arg0) {
        throw new UnsupportedOperationException("stand-in");
    }
    /** executes: command body */
    public T executes(com.mojang.brigadier.Command<S> arg0) {
        throw new UnsupportedOperationException("stand-in");
    }
    /** then: child node */
    public T then(com.mojang.brigadier.builder.ArgumentBuilder<S, ?> arg0) {
        throw new UnsupportedOperationException("stand-in");
    }
}
