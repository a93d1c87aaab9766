/*
 * Defines the contract each command implements. Its defaults give no aliases, an empty permission
 * (so anyone may use the command) and no tab completions, so a minimal command only supplies name
 * and execute.
 */
package net.coreprotect.command;

import java.util.List;
import java.util.Set;

import net.coreprotect.permission.Permissions;
import net.coreprotect.platform.PlatformSender;

/** A CoreProtect command and its aliases. */
public interface Subcommand {
    String name();

    default Set<String> aliases() {
        return Set.of();
    }

    default String permission() {
        return "";
    }

    /**
     * A null or blank permission means the command is open to all senders; otherwise
     * Permissions.has decides. The args list is not used by this default.
     */
    default boolean canUse(PlatformSender sender, List<String> args) {
        String permission = permission();
        return permission == null || permission.isBlank() || Permissions.has(sender, permission, false);
    }

    void execute(PlatformSender sender, String label, List<String> args);

    default List<String> tabComplete(PlatformSender sender, String label, List<String> args) {
        return List.of();
    }
}
