package net.coreprotect.command;

import java.util.List;

import net.coreprotect.CoreProtect;
import net.coreprotect.config.CoreProtectConfig;
import net.coreprotect.language.Phrase;
import net.coreprotect.message.Messages;
import net.coreprotect.network.PluginChannelHandshake;
import net.coreprotect.permission.Permissions;
import net.coreprotect.platform.PlatformSender;
import net.coreprotect.services.CoreProtectRuntime;

/**
 * Reports the state the plugin channel code works from: the network-debug setting, which turns on
 * handshake logging, and whether the sender's client has completed the handshake.
 */
public final class NetworkDebugSubcommand implements Subcommand {

    @Override
    public String name() {
        return "network-debug";
    }

    @Override
    public String permission() {
        // The same node the handshake requires, so only senders who can connect a client see it.
        return Permissions.NETWORKING;
    }

    @Override
    public void execute(PlatformSender sender, String label, List<String> args) {
        CoreProtect plugin = CoreProtect.getInstance();
        CoreProtectRuntime runtime = plugin == null ? null : plugin.runtime();
        CoreProtectConfig config = runtime == null ? null : runtime.config();
        // Without a loaded config nothing is reported, not even the channel state.
        if (config == null) {
            sender.sendMessage(Messages.coreNotReady());
            return;
        }
        // Every sender, console included, gets the setting line, with {1} when it is on and {2}
        // when it is off.
        sender.sendMessage(Messages.prefixed(Phrase.NETWORK_DEBUG_STATUS, config.networkDebugEnabled() ? "{1}" : "{2}"));
        // Only players have a client that can hold a plugin channel connection.
        if (sender.isPlayer()) {
            sender.sendMessage(Messages.prefixed(Phrase.NETWORK_DEBUG_CHANNEL, PluginChannelHandshake.isPluginChannelPlayer(sender) ? "{1}" : "{2}"));
        }
    }
}
