/*
 * Single-method contract that carries out an undo for the given sender.
 */
package net.coreprotect.rollback;

import net.coreprotect.platform.PlatformSender;

public interface UndoExecutor {
    void undo(PlatformSender sender);
}
