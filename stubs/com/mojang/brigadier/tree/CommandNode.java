// Stand-in for Brigadier's CommandNode: a node of the command tree with its requirement, command and children.
package com.mojang.brigadier.tree;

import java.util.List;
import java.util.function.Predicate;

import com.mojang.brigadier.Command;

public abstract class CommandNode<S> {
    private final String name;
    private final Predicate<S> requirement;
    private final Command<S> command;
    private final List<CommandNode<S>> children;

    protected CommandNode(String name, Predicate<S> requirement, Command<S> command, List<CommandNode<S>> children) {
        this.name = name;
        this.requirement = requirement;
        this.command = command;
        // Children are fixed at construction here, while Brigadier's nodes take more through
        // addChild.
        this.children = List.copyOf(children);
    }

    public String getName() {
        return name;
    }

    public Command<S> getCommand() {
        return command;
    }

    public boolean canUse(S source) {
        return requirement.test(source);
    }

    public List<CommandNode<S>> getChildren() {
        return children;
    }
}
