package net.coreprotect.command;

import java.util.List;
import java.util.Objects;

import net.coreprotect.platform.PlatformSender;
import net.coreprotect.rollback.RollbackMode;
import net.coreprotect.rollback.RollbackRestoreExecutor;

/** Routes the restore subcommand to {@link RollbackRestoreExecutor}. */
public final class RestoreSubcommand implements Subcommand {
    /**
     * The executor is the one rollback uses; this class only fixes the mode to RESTORE for every
     * call.
     */
    private final RollbackRestoreExecutor executor;

    public RestoreSubcommand(RollbackRestoreExecutor executor) {
        // A null executor is rejected here rather than failing at the first command.
        this.executor = Objects.requireNonNull(executor, "executor");
    }

    @Override
    public String name() {
        return "restore";
    }

    @Override
    public String permission() {
        return "coreprotect.restore";
    }

    @Override
    public void execute(PlatformSender sender, String label, List<String> args) {
        // Arguments are forwarded untouched, so parsing and validation happen in the executor.
        executor.execute(sender, label, RollbackMode.RESTORE, args);
    }

    @Override
    public List<String> tabComplete(PlatformSender sender, String label, List<String> args) {
        // Completion passes the same RESTORE mode as execute, so suggestions follow the restore
        // rules.
        return executor.tabComplete(sender, label, RollbackMode.RESTORE, args);
    }
}
