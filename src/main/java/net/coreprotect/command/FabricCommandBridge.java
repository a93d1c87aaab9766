/*
 * Adapts Brigadier command sources to PlatformSender and forwards calls to CommandRouter. The
 * base-command permission is checked at every entry point. Exceptions are reported and turned into
 * a generic message, or an empty completion list, so they do not reach Brigadier.
 */
package net.coreprotect.command;

import java.util.List;
import java.util.Objects;

import net.coreprotect.message.Messages;
import net.coreprotect.permission.Permissions;
import net.coreprotect.platform.FabricPlatformSender;
import net.coreprotect.platform.PlatformSender;
import net.coreprotect.services.UpdateCheckService;
import net.coreprotect.util.ErrorReporter;
import net.minecraft.class_2168;

public final class FabricCommandBridge {

    private final CommandRouter router;

    public FabricCommandBridge(CommandRouter router) {
        this.router = Objects.requireNonNull(router, "router");
    }

    public boolean canUse(class_2168 source, String label) {
        // A new FabricPlatformSender wraps the source on each call. No sender is cached between
        // calls.
        return Permissions.canUseBaseCommand(new FabricPlatformSender(source), label);
    }

    public boolean execute(class_2168 source, String label, List<String> args) {
        PlatformSender sender = new FabricPlatformSender(source);
        try {
            // Checks the permission again at run time, in addition to the requires() filter on the
            // root node.
            if (!Permissions.canUseBaseCommand(sender, label)) {
                sender.sendMessage(Messages.noPermission());
                return true;
            }
            boolean result = router.execute(sender, label, args);
            // The update notice is sent only after the router returns normally, not on refusal or
            // on an exception.
            UpdateCheckService.notifyOnCommand(sender);
            return result;
        } catch (Exception exception) {
            // Any exception is logged through ErrorReporter. Returning true gives Brigadier a
            // success result of 1, and the sender has already received the failure text.
            ErrorReporter.report(exception);
            sender.sendMessage(Messages.prefixed("Command failed. Check console for details."));
            return true;
        }
    }

    public List<String> tabComplete(class_2168 source, String label, List<String> args) {
        PlatformSender sender = new FabricPlatformSender(source);
        try {
            if (!Permissions.canUseBaseCommand(sender, label)) {
                return List.of();
            }
            // Completion errors are swallowed into an empty list, so typing never fails visibly.
            return router.tabComplete(sender, args);
        } catch (Exception exception) {
            ErrorReporter.report(exception);
            return List.of();
        }
    }
}
