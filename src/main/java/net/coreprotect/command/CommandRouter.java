/*
 * Dispatches a root command's argument list to registered subcommands, keyed by lowercase name and
 * alias. Execution takes the first argument as the key, checks the subcommand's canUse against the
 * remaining arguments, then runs it. Tab completion offers a fixed public list at the first
 * position. Later positions go to CommandTabSupport first and then to the matched subcommand.
 */
package net.coreprotect.command;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import net.coreprotect.language.Phrase;
import net.coreprotect.message.Messages;
import net.coreprotect.platform.PlatformSender;

public final class CommandRouter {

    /**
     * Only these names are offered as first-word completions. Registered commands outside this
     * list, such as apply or consumer, can run but are never suggested.
     */
    private static final List<String> PUBLIC_COMPLETIONS = List.of(
            "help", "inspect", "rollback", "restore", "lookup", "purge", "reload", "status", "near", "undo");

    /**
     * When a name or alias is registered twice, the later registration replaces the earlier one.
     */
    private final Map<String, Subcommand> byName = new HashMap<>();

    public void register(Subcommand command) {
        Objects.requireNonNull(command, "command");
        addKey(command.name(), command);
        for (String alias : command.aliases()) {
            addKey(alias, command);
        }
    }

    /**
     * Every path returns true, including unknown or refused subcommands. Failures are reported to
     * the sender as messages.
     */
    public boolean execute(PlatformSender sender, String commandLabel, List<String> args) {
        Objects.requireNonNull(sender, "sender");
        Objects.requireNonNull(commandLabel, "label");
        Objects.requireNonNull(args, "args");
        if (args.isEmpty()) {
            return executeDefault(sender, commandLabel);
        }

        String key = args.get(0).toLowerCase(Locale.ROOT);
        Subcommand subcommand = byName.get(key);
        if (subcommand == null) {
            sender.sendMessage(Messages.prefixed(Phrase.COMMAND_NOT_FOUND, "§f", "/" + commandLabel + " " + key));
            return true;
        }

        // A view of the arguments after the subcommand name. This is what canUse and execute
        // receive.
        List<String> remaining = args.subList(1, args.size());
        if (!subcommand.canUse(sender, remaining)) {
            sender.sendMessage(Messages.noPermission());
            return true;
        }

        subcommand.execute(sender, commandLabel, remaining);
        return true;
    }

    public List<String> tabComplete(PlatformSender sender, List<String> args) {
        Objects.requireNonNull(sender, "sender");
        Objects.requireNonNull(args, "args");
        // At the first position, names are filtered by prefix and by canUse with no arguments,
        // then sorted alphabetically.
        if (args.size() <= 1) {
            String prefix = args.isEmpty() ? "" : args.get(0).toLowerCase(Locale.ROOT);
            return PUBLIC_COMPLETIONS.stream()
                    .filter(name -> name.startsWith(prefix))
                    .filter(name -> byName.get(name) != null && byName.get(name).canUse(sender, List.of()))
                    .sorted()
                    .toList();
        }

        // A non-null result from the shared completer takes precedence over the subcommand's own
        // completion.
        List<String> shared = CommandTabSupport.complete(this, sender, args);
        if (shared != null) {
            return shared;
        }

        String key = args.get(0).toLowerCase(Locale.ROOT);
        Subcommand subcommand = byName.get(key);
        if (subcommand == null) {
            return List.of();
        }

        List<String> remaining = args.subList(1, args.size());
        if (!subcommand.canUse(sender, remaining)) {
            return List.of();
        }
        // A null result from a subcommand becomes an empty list.
        return Optional.ofNullable(subcommand.tabComplete(sender, key, remaining)).orElseGet(List::of);
    }

    private boolean executeDefault(PlatformSender sender, String commandLabel) {
        // With no arguments, help is shown if the sender may use it. Otherwise the sender gets the
        // no-permission message.
        Subcommand help = byName.get("help");
        if (help != null && help.canUse(sender, List.of())) {
            help.execute(sender, commandLabel, List.of());
            return true;
        }
        sender.sendMessage(Messages.noPermission());
        return true;
    }

    private void addKey(String key, Subcommand command) {
        // Null and blank keys are rejected. Keys are trimmed and lowercased so that lookup does
        // not depend on case.
        String normalized = Optional.ofNullable(key).orElse("").trim();
        if (normalized.isEmpty()) {
            throw new IllegalArgumentException("Command name/alias cannot be blank");
        }
        byName.put(normalized.toLowerCase(Locale.ROOT), command);
    }
}
