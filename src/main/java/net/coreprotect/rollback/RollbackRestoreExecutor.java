/*
 * Contract for running one rollback or restore command from a sender, label, mode and argument
 * list. Tab completion is optional and returns an empty list unless overridden.
 */
package net.coreprotect.rollback;

import java.util.List;

import net.coreprotect.platform.PlatformSender;

public interface RollbackRestoreExecutor {
    void execute(PlatformSender sender, String label, RollbackMode mode, List<String> args);

    default List<String> tabComplete(PlatformSender sender, String label, RollbackMode mode, List<String> args) {
        return List.of();
    }
}
