/*
 * Registers the undo command with no aliases, gated by coreprotect.restore. It hands only the
 * sender to UndoExecutor.undo, so the label and any arguments are ignored, and tab completion
 * stays the interface's empty list.
 */
package net.coreprotect.command;

import java.util.List;
import java.util.Objects;

import net.coreprotect.platform.PlatformSender;
import net.coreprotect.rollback.UndoExecutor;

/** Routes `/co undo` to {@link UndoExecutor}. */
public final class UndoSubcommand implements Subcommand {
    /**
     * Never null: the constructor rejects null with a NullPointerException.
     */
    private final UndoExecutor executor;

    public UndoSubcommand(UndoExecutor executor) {
        this.executor = Objects.requireNonNull(executor, "executor");
    }

    @Override
    public String name() {
        return "undo";
    }

    @Override
    public String permission() {
        return "coreprotect.restore";
    }

    @Override
    public void execute(PlatformSender sender, String label, List<String> args) {
        executor.undo(sender);
    }
}
