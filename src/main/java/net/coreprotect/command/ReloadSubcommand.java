package net.coreprotect.command;

import java.util.List;

import net.coreprotect.CoreProtect;
import net.coreprotect.language.Phrase;
import net.coreprotect.message.Messages;
import net.coreprotect.permission.Permissions;
import net.coreprotect.platform.PlatformSender;
import net.coreprotect.services.CoreProtectRuntime;

/** Reloads the configuration through the runtime and reports the outcome when it finishes. */
public final class ReloadSubcommand implements Subcommand {

    @Override
    public String name() {
        return "reload";
    }

    @Override
    public String permission() {
        return Permissions.RELOAD;
    }

    @Override
    public void execute(PlatformSender sender, String label, List<String> args) {
        // Checked before the runtime, so a reload is refused while an upgrade or purge is running.
        String busyMessage = CommandBusyGuard.upgradeOrPurgeMessage();
        if (busyMessage != null) {
            sender.sendMessage(busyMessage);
            return;
        }
        CoreProtect plugin = CoreProtect.getInstance();
        CoreProtectRuntime runtime = plugin == null ? null : plugin.runtime();
        // A disabled runtime is still reloadable: the reload enables it, so only a missing runtime
        // is refused.
        if (runtime == null) {
            sender.sendMessage(Messages.coreNotReady());
            return;
        }
        // The reload runs off the calling thread; the reply is sent once it completes. Its own
        // failures are logged by the runtime, so an exception here only changes the reply.
        runtime.reloadAsync().whenComplete((result, error) -> {
            // An exception and a null result are both reported as FAILED.
            CoreProtectRuntime.ReloadResult outcome = error == null && result != null ? result : CoreProtectRuntime.ReloadResult.FAILED;
            // The switch covers every ReloadResult constant; adding a constant makes it fail to
            // compile until a phrase is chosen.
            sender.sendMessage(Messages.prefixed(switch (outcome) {
                case SUCCESS -> Phrase.RELOAD_SUCCESS;
                case BUSY -> Phrase.DATABASE_BUSY;
                case FAILED -> Phrase.RELOAD_FAILED;
            }));
        });
    }
}
