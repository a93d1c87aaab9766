package net.coreprotect.command;

import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Pattern;

import net.coreprotect.lookup.LookupExecutor;
import net.coreprotect.permission.Permissions;
import net.coreprotect.platform.PlatformSender;

/**
 * Routes `/co lookup` and `/co l` to {@link LookupExecutor}. The permission node is left empty;
 * access is decided in canUse, because page links (`/co l 2`) also serve inspect results.
 */
public final class LookupSubcommand implements Subcommand {
    /** A bare page number, `page:n` or a rows setting: the tokens page links and page turns send. */
    private static final Pattern PAGE_TOKEN = Pattern.compile("(?i)\\d+|(?:page|rows|row|limit):\\d+");

    private final LookupExecutor executor;

    public LookupSubcommand(LookupExecutor executor) {
        this.executor = Objects.requireNonNull(executor, "executor");
    }

    @Override
    public String name() {
        return "lookup";
    }

    @Override
    public Set<String> aliases() {
        // The page navigation links are written as `/co l <page>`.
        return Set.of("l");
    }

    @Override
    public String permission() {
        return "";
    }

    @Override
    public boolean canUse(PlatformSender sender, List<String> args) {
        // Paging is open to inspectors too, since inspect results are paged with the same links.
        // The executor narrows a full lookup to the actions the sender may see.
        if (isPageOnly(args)) {
            // Page-only arguments use the lighter page permission.
            return Permissions.canUseLookupPage(sender);
        }
        // Any other arguments need the sender to be allowed at least one log.
        return Permissions.lookupPermissions(sender).allowsAnyLog();
    }

    @Override
    public void execute(PlatformSender sender, String label, List<String> args) {
        executor.execute(sender, label, args);
    }

    @Override
    public List<String> tabComplete(PlatformSender sender, String label, List<String> args) {
        return executor.tabComplete(sender, label, args);
    }

    /** True when the args hold nothing but paging tokens; empty args are a lookup, not a page. */
    static boolean isPageOnly(List<String> args) {
        // Null args, empty args or any null element give false. ["2", "rows:10"] is page-only, but
        // ["2", "u:x"] is not.
        return args != null && !args.isEmpty() && args.stream().allMatch(arg -> arg != null && PAGE_TOKEN.matcher(arg).matches());
    }
}
