/*
 * Changes the inspect state held by the runtime's inspect manager, keyed by the sender's identity,
 * and reports the state that results. Only player senders are accepted, and the runtime must
 * exist. An argument of on/enable or off/disable forces that state, no argument toggles it, and
 * any other input shows the usage line without changing anything.
 */
package net.coreprotect.command;

import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.coreprotect.CoreProtect;
import net.coreprotect.language.Phrase;
import net.coreprotect.message.Messages;
import net.coreprotect.permission.Permissions;
import net.coreprotect.platform.PlatformSender;
import net.coreprotect.services.CoreProtectRuntime;

/** Turns the sender's block inspector on or off; the click handlers read the same state. */
public final class InspectSubcommand implements Subcommand {

    @Override
    public String name() {
        return "inspect";
    }

    @Override
    public Set<String> aliases() {
        return Set.of("i");
    }

    @Override
    public String permission() {
        return Permissions.INSPECT;
    }

    @Override
    public void execute(PlatformSender sender, String label, List<String> args) {
        // Inspecting is done by clicking blocks, so a sender without a player has nothing to
        // toggle.
        if (!sender.isPlayer()) {
            sender.sendMessage(Messages.prefixed(Phrase.INSPECT_PLAYERS));
            return;
        }
        CoreProtect plugin = CoreProtect.getInstance();
        CoreProtectRuntime runtime = plugin == null ? null : plugin.runtime();
        if (runtime == null) {
            sender.sendMessage(Messages.coreNotReady());
            return;
        }

        // The argument is lower-cased, so "ON" and "Enable" are accepted as well.
        String action = args.isEmpty() ? "" : args.get(0).toLowerCase(Locale.ROOT);
        boolean enable = action.equals("on") || action.equals("enable");
        boolean disable = action.equals("off") || action.equals("disable");
        // Example: "/co i on" enables, "/co i" toggles, and both "/co i maybe" and "/co i on now"
        // show the usage line.
        if (args.size() > 1 || (!action.isEmpty() && !enable && !disable)) {
            sender.sendMessage(Messages.prefixed(Phrase.MISSING_PARAMETERS, "§f", "/" + label + " inspect <on|off>"));
            return;
        }

        // The identity is the player's UUID string, the key the block click handlers look up.
        String identity = sender.identity();
        // The reply is chosen from the state the manager returns, not from the word that was
        // typed.
        boolean enabled;
        if (enable) {
            enabled = runtime.inspectManager().enable(identity);
        } else if (disable) {
            enabled = runtime.inspectManager().disable(identity);
        } else {
            enabled = runtime.inspectManager().toggle(identity);
        }
        sender.sendMessage(Messages.prefixed(Phrase.INSPECT_TOGGLED, enabled ? "{1}" : "{2}"));
    }

    @Override
    public List<String> tabComplete(PlatformSender sender, String label, List<String> args) {
        if (args.size() != 1) {
            return List.of();
        }
        String prefix = args.get(0).toLowerCase(Locale.ROOT);
        // Only "on" and "off" are suggested, although execute also accepts "enable" and "disable".
        return List.of("on", "off").stream()
                .filter(option -> option.startsWith(prefix))
                .toList();
    }
}
