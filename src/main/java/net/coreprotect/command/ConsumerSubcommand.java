/*
 * Console-only subcommand that pauses or resumes the consumer. It refuses while an upgrade, purge
 * or migration runs, requires exactly one argument, and reports an error when the consumer is
 * already in the requested state.
 */
package net.coreprotect.command;

import java.util.List;
import java.util.Locale;

import net.coreprotect.consumer.Consumer;
import net.coreprotect.language.Phrase;
import net.coreprotect.message.Messages;
import net.coreprotect.platform.PlatformSender;

public final class ConsumerSubcommand implements Subcommand {

    @Override
    public String name() {
        return "consumer";
    }

    @Override
    public String permission() {
        return "coreprotect.consumer";
    }

    @Override
    public void execute(PlatformSender sender, String commandLabel, List<String> args) {
        // The busy check runs before the console check, so players also see the busy message.
        String busyMessage = CommandBusyGuard.upgradeOrPurgeMessage();
        if (busyMessage != null) {
            sender.sendMessage(busyMessage);
            return;
        }
        if (sender.isPlayer()) {
            sender.sendMessage(Messages.prefixed(Phrase.COMMAND_CONSOLE));
            return;
        }
        // Zero arguments or extra arguments both show the usage line.
        if (args.size() != 1) {
            sender.sendMessage(Messages.prefixed(Phrase.MISSING_PARAMETERS, "§f", "/" + commandLabel + " consumer <pause|resume>"));
            return;
        }

        String action = args.get(0).toLowerCase(Locale.ROOT);
        // Three synonyms each for pause and resume. The sets do not overlap, so pause == resume
        // only when the word matches neither set.
        boolean pause = action.equals("pause") || action.equals("disable") || action.equals("stop");
        boolean resume = action.equals("resume") || action.equals("enable") || action.equals("start");
        if (pause == resume) {
            sender.sendMessage(Messages.prefixed(Phrase.MISSING_PARAMETERS, "§f", "/" + commandLabel + " consumer <pause|resume>"));
            return;
        }

        // The "{1}" and "{2}" tokens passed to the error are the same ones the toggled message
        // uses for pause and resume.
        if (pause && Consumer.isPaused()) {
            sender.sendMessage(Messages.prefixed(Phrase.CONSUMER_ERROR, "{1}"));
            return;
        }
        if (resume && !Consumer.isPaused()) {
            sender.sendMessage(Messages.prefixed(Phrase.CONSUMER_ERROR, "{2}"));
            return;
        }

        Consumer.setPaused(pause);
        sender.sendMessage(Messages.prefixed(Phrase.CONSUMER_TOGGLED, pause ? "{1}" : "{2}"));
    }

    @Override
    public List<String> tabComplete(PlatformSender sender, String commandLabel, List<String> args) {
        // Completes only the single argument, and offers just the two canonical words, not the
        // synonyms.
        if (args.size() != 1) {
            return List.of();
        }
        String prefix = args.get(0).toLowerCase(Locale.ROOT);
        return List.of("pause", "resume").stream()
                .filter(option -> option.startsWith(prefix))
                .toList();
    }
}
