package net.coreprotect.command;

import java.util.List;
import java.util.Objects;

import net.coreprotect.language.Phrase;
import net.coreprotect.lookup.LookupExecutor;
import net.coreprotect.message.Messages;
import net.coreprotect.permission.Permissions;
import net.coreprotect.platform.PlatformSender;

/**
 * Pages the sender's last lookup or inspect through {@link LookupExecutor}, which replays the
 * stored request for page-only arguments.
 */
public final class PageSubcommand implements Subcommand {

    private final LookupExecutor executor;

    public PageSubcommand(LookupExecutor executor) {
        this.executor = Objects.requireNonNull(executor, "executor");
    }

    @Override
    public String name() {
        return "page";
    }

    @Override
    public String permission() {
        return "";
    }

    @Override
    public boolean canUse(PlatformSender sender, List<String> args) {
        // This is the same check LookupSubcommand applies to page-only arguments, so both routes
        // allow the same senders.
        return Permissions.canUseLookupPage(sender);
    }

    @Override
    public void execute(PlatformSender sender, String label, List<String> args) {
        // Anything but paging tokens would reach the executor as a new lookup, which this
        // permission does not cover.
        if (!LookupSubcommand.isPageOnly(args)) {
            // Empty arguments are refused too, since isPageOnly is false for them.
            sender.sendMessage(Messages.prefixed(Phrase.MISSING_PARAMETERS, "§f", "/" + label + " page <page>"));
            return;
        }
        // The arguments are passed on unchanged, so "/co page 2" reaches the executor like a "/co
        // l 2" link.
        executor.execute(sender, label, args);
    }
}
