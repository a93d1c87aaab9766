package net.coreprotect.command;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.coreprotect.CoreProtect;
import net.coreprotect.config.CoreProtectConfig;
import net.coreprotect.language.Phrase;
import net.coreprotect.lookup.LookupExecutor;
import net.coreprotect.message.Messages;
import net.coreprotect.permission.Permissions;
import net.coreprotect.platform.PlatformSender;
import net.coreprotect.services.CoreProtectRuntime;

/** A lookup around the sender within the configured default radius. */
public final class NearSubcommand implements Subcommand {

    private final LookupExecutor executor;

    public NearSubcommand(LookupExecutor executor) {
        this.executor = Objects.requireNonNull(executor, "executor");
    }

    @Override
    public String name() {
        return "near";
    }

    @Override
    public String permission() {
        return "";
    }

    @Override
    public boolean canUse(PlatformSender sender, List<String> args) {
        return Permissions.canUseNear(sender);
    }

    @Override
    public void execute(PlatformSender sender, String label, List<String> args) {
        // A lookup centered on the sender needs a position, so senders without one are refused.
        if (!sender.hasLocationOrigin()) {
            sender.sendMessage(Messages.prefixed(Phrase.COMMAND_PLAYERS));
            return;
        }
        CoreProtect plugin = CoreProtect.getInstance();
        CoreProtectRuntime runtime = plugin == null ? null : plugin.runtime();
        CoreProtectConfig config = runtime == null ? null : runtime.config();
        if (config == null) {
            sender.sendMessage(Messages.coreNotReady());
            return;
        }
        // The parser refuses radii above max-radius, so a larger default is capped rather than
        // making every near lookup fail.
        int radius = config.defaultRadius();
        // A max-radius of 0 or less means no cap. With a default of 10 and a max of 5, the lookup
        // uses r:5.
        if (config.maxRadius() > 0) {
            radius = Math.min(radius, config.maxRadius());
        }
        // The sender's own arguments follow the default radius, so a given r: replaces it.
        List<String> lookupArgs = new ArrayList<>(args.size() + 1);
        // The default goes first, so any r: given in the arguments comes later in the list.
        lookupArgs.add("r:" + radius);
        lookupArgs.addAll(args);
        executor.execute(sender, label, lookupArgs);
    }
}
