// Stand-in for Brigadier's ArgumentBuilder: collects requirement, command and child nodes of one node.
package com.mojang.brigadier.builder;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.tree.CommandNode;

public abstract class ArgumentBuilder<S, T extends ArgumentBuilder<S, T>> {
    final List<CommandNode<S>> arguments = new ArrayList<>();
    Predicate<S> requirement = source -> true;
    Command<S> command;

    protected abstract T getThis();

    public abstract CommandNode<S> build();

    public T requires(Predicate<S> requirement) {
        this.requirement = requirement;
        return getThis();
    }

    public T executes(Command<S> command) {
        this.command = command;
        return getThis();
    }

    public T then(ArgumentBuilder<S, ?> argument) {
        // Children with the same name are both kept here, while Brigadier merges them into one
        // node.
        arguments.add(argument.build());
        return getThis();
    }
}
