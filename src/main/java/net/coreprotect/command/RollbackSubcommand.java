/*
 * Registers the rollback command under aliases rb and ro, gated by the coreprotect.rollback
 * permission. Both execution and tab completion go to the shared RollbackRestoreExecutor with mode
 * ROLLBACK, so argument parsing and completion rules live in that executor.
 */
package net.coreprotect.command;

import java.util.List;
import java.util.Objects;
import java.util.Set;

import net.coreprotect.platform.PlatformSender;
import net.coreprotect.rollback.RollbackMode;
import net.coreprotect.rollback.RollbackRestoreExecutor;

/** Routes the rollback subcommand to {@link RollbackRestoreExecutor}. */
public final class RollbackSubcommand implements Subcommand {
    /**
     * Set once in the constructor and never null, because requireNonNull throws a
     * NullPointerException with the message "executor" when null is passed.
     */
    private final RollbackRestoreExecutor executor;

    public RollbackSubcommand(RollbackRestoreExecutor executor) {
        this.executor = Objects.requireNonNull(executor, "executor");
    }

    @Override
    public String name() {
        return "rollback";
    }

    @Override
    public Set<String> aliases() {
        return Set.of("rb", "ro");
    }

    @Override
    public String permission() {
        return "coreprotect.rollback";
    }

    @Override
    public void execute(PlatformSender sender, String label, List<String> args) {
        executor.execute(sender, label, RollbackMode.ROLLBACK, args);
    }

    @Override
    public List<String> tabComplete(PlatformSender sender, String label, List<String> args) {
        return executor.tabComplete(sender, label, RollbackMode.ROLLBACK, args);
    }
}
