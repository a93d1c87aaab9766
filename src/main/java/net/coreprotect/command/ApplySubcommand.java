/*
 * Subcommand that applies a pending preview through the shared rollback executor for senders with
 * rollback control. Access is decided by Permissions.canUseRollbackControl, not by a permission
 * node string.
 */
package net.coreprotect.command;

import java.util.List;
import java.util.Objects;

import net.coreprotect.message.Messages;
import net.coreprotect.permission.Permissions;
import net.coreprotect.platform.PlatformSender;
import net.coreprotect.rollback.FabricRollbackRestoreExecutor;

public final class ApplySubcommand implements Subcommand {

    private final FabricRollbackRestoreExecutor executor;

    public ApplySubcommand(FabricRollbackRestoreExecutor executor) {
        this.executor = Objects.requireNonNull(executor, "executor");
    }

    @Override
    public String name() {
        return "apply";
    }

    @Override
    public String permission() {
        // Returns an empty node because canUse does the gating for this command.
        return "";
    }

    @Override
    public boolean canUse(PlatformSender sender, List<String> args) {
        return Permissions.canUseRollbackControl(sender);
    }

    @Override
    public void execute(PlatformSender sender, String commandLabel, List<String> args) {
        // Repeats the canUse check so that a call to execute that does not go through
        // CommandRouter still refuses senders without rollback control.
        if (!Permissions.canUseRollbackControl(sender)) {
            sender.sendMessage(Messages.noPermission());
            return;
        }
        executor.applyPreview(sender);
    }
}
