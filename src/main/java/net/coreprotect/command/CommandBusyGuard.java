/*
 * Turns the global busy state into a prefixed message that explains why a command cannot run now,
 * or gives null when nothing blocks it.
 */
package net.coreprotect.command;

import net.coreprotect.language.Phrase;
import net.coreprotect.message.Messages;
import net.coreprotect.services.CommandBusyState;

public final class CommandBusyGuard {

    private CommandBusyGuard() {
    }

    public static String upgradeOrPurgeMessage() {
        // An upgrade in progress takes precedence. A purge and a migration share the purge
        // message.
        if (CommandBusyState.isUpgradeInProgress()) {
            return Messages.prefixed(Phrase.UPGRADE_IN_PROGRESS);
        }
        if (CommandBusyState.isPurgeRunning() || CommandBusyState.isMigrationRunning()) {
            return Messages.prefixed(Phrase.PURGE_IN_PROGRESS);
        }
        // Null means no blocking operation is running. Callers test for null before they continue.
        return null;
    }
}
