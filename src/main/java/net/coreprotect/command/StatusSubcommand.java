/*
 * Sends a one-screen report of values the runtime already holds: the version and edition, the
 * database type, the consumer's queue size and state, the count of rows auto-purge has removed,
 * and whether WorldEdit support is initialized. A missing plugin, runtime or config all lead to
 * the same not-ready reply. The update check is only triggered here, and its suffix shows whatever
 * result is currently cached.
 */
package net.coreprotect.command;

import java.util.List;
import java.util.Locale;

import net.coreprotect.CoreProtect;
import net.coreprotect.config.CoreProtectConfig;
import net.coreprotect.consumer.Consumer;
import net.coreprotect.language.Phrase;
import net.coreprotect.message.Messages;
import net.coreprotect.permission.Permissions;
import net.coreprotect.platform.PlatformSender;
import net.coreprotect.services.CoreProtectRuntime;
import net.coreprotect.services.UpdateCheckService;
import net.coreprotect.util.VersionUtils;
import net.coreprotect.worldedit.WorldEditSupport;

/** A read-only report of what the runtime already tracks. */
public final class StatusSubcommand implements Subcommand {

    @Override
    public String name() {
        return "status";
    }

    @Override
    public String permission() {
        return Permissions.STATUS;
    }

    @Override
    public void execute(PlatformSender sender, String label, List<String> args) {
        CoreProtect plugin = CoreProtect.getInstance();
        CoreProtectRuntime runtime = plugin == null ? null : plugin.runtime();
        CoreProtectConfig config = runtime == null ? null : runtime.config();
        // A null config covers a missing plugin and a missing runtime too, so every later use of
        // runtime is non-null.
        if (config == null) {
            sender.sendMessage(Messages.coreNotReady());
            return;
        }
        // Starts a check in the background when the cached result is old; this report shows what
        // is known now and never waits for the network.
        UpdateCheckService.refreshIfStale();

        Consumer consumer = runtime.consumer();
        // When there is no consumer, the pending count is shown as zero.
        int pending = consumer == null ? 0 : consumer.pending();
        // Stopped is checked before paused, so a consumer that is not running reports that state
        // even while the static pause flag is set.
        String state = consumer == null || !consumer.isRunning() ? "{3}" : Consumer.isPaused() ? "{2}" : "{1}";
        long purged = runtime.autoPurgeRowsPurged();

        sender.sendMessage(Messages.header(Phrase.build(Phrase.STATUS_HEADER, "CoreProtect")));
        sender.sendMessage(Messages.DARK_AQUA + Phrase.build(Phrase.STATUS_VERSION, "§fCoreProtect Fabric v" + CoreProtect.VERSION,
                VersionUtils.isCommunityEdition() ? "{1}" : "{2}") + UpdateCheckService.statusSuffix());
        sender.sendMessage(Messages.DARK_AQUA + Phrase.build(Phrase.STATUS_DATABASE, config.useMysql() ? "§fMySQL" : "§fSQLite"));
        // Counts are grouped with the ROOT locale, so 12345 prints as "12,345". The first wording
        // is used only for exactly 1, and 0 takes the second.
        sender.sendMessage(Messages.DARK_AQUA + Phrase.build(Phrase.STATUS_CONSUMER, "§f" + String.format(Locale.ROOT, "%,d", pending),
                pending == 1 ? "{1}" : "{2}", state));
        sender.sendMessage(Messages.DARK_AQUA + Phrase.build(Phrase.STATUS_AUTO_PURGE, "§f" + String.format(Locale.ROOT, "%,d", purged),
                purged == 1 ? "{1}" : "{2}"));
        sender.sendMessage(Messages.DARK_AQUA + Phrase.build(Phrase.STATUS_WORLDEDIT, WorldEditSupport.isInitialized() ? "{1}" : "{2}"));
    }
}
