/*
 * Builds the help output from a fixed table of topics, each with a command name, a usage string, a
 * description phrase, an access predicate and its parameter rows. With no arguments, execute
 * prints a header, then one command line for each topic the sender passes, then a hint about
 * per-command help. With one argument, it resolves the topic by name or alias, checks access
 * again, and prints that command's line followed by one line per parameter. Tab completion draws
 * on the same table, so the listing, the detail view and the suggestions all apply the same access
 * checks.
 */
package net.coreprotect.command;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;

import net.coreprotect.language.Phrase;
import net.coreprotect.message.Messages;
import net.coreprotect.permission.Permissions;
import net.coreprotect.platform.PlatformSender;

/**
 * Lists the subcommands the sender may use, or explains one of them with its parameters. Bare
 * `/co` runs this with no arguments.
 */
public final class HelpSubcommand implements Subcommand {

    /**
     * Rollback and restore show these six rows, and lookup shows them followed by its own extra
     * rows.
     */
    private static final List<Param> ROLLBACK_PARAMS = List.of(
            new Param("u:<users>", Phrase.HELP_PARAM_USER),
            new Param("t:<time>", Phrase.HELP_PARAM_TIME),
            new Param("r:<radius>", Phrase.HELP_PARAM_RADIUS),
            new Param("a:<action>", Phrase.HELP_PARAM_ACTION),
            new Param("i:<include>", Phrase.HELP_PARAM_INCLUDE),
            new Param("e:<exclude>", Phrase.HELP_PARAM_EXCLUDE));
    /**
     * This must stay below ROLLBACK_PARAMS, because static fields initialize in declaration order
     * and withExtra would otherwise be handed null.
     */
    private static final List<Param> LOOKUP_PARAMS = withExtra(ROLLBACK_PARAMS,
            new Param("f:<text>", Phrase.HELP_PARAM_FILTER),
            new Param("#count", Phrase.HELP_PARAM_COUNT),
            new Param("page:<page>", Phrase.HELP_PARAM_PAGE));
    private static final List<Param> PURGE_PARAMS = List.of(
            new Param("t:<time>", Phrase.HELP_PARAM_TIME),
            new Param("r:#<world>", Phrase.HELP_PURGE_RADIUS),
            new Param("i:<blocks>", Phrase.HELP_PURGE_INCLUDE),
            new Param("#optimize", Phrase.HELP_PURGE_OPTIMIZE));

    /**
     * Every registered subcommand, in listing order. The access checks mirror each subcommand's
     * canUse, since the router does not expose its registrations; migrate-db has no node and only
     * runs from the console.
     */
    private static final List<Topic> TOPICS = List.of(
            new Topic("help", "[command]", Phrase.HELP_HELP, node(Permissions.HELP), List.of()),
            new Topic("inspect", "[on|off]", Phrase.HELP_INSPECT, node(Permissions.INSPECT), List.of(), "i"),
            new Topic("lookup", "<params>", Phrase.HELP_LOOKUP, sender -> Permissions.lookupPermissions(sender).allowsAnyLog(), LOOKUP_PARAMS, "l"),
            new Topic("page", "<page>", Phrase.HELP_PAGE, Permissions::canUseLookupPage, List.of()),
            new Topic("near", "", Phrase.HELP_NEAR, Permissions::canUseNear, List.of()),
            new Topic("rollback", "<params>", Phrase.HELP_ROLLBACK, node(Permissions.ROLLBACK), ROLLBACK_PARAMS, "rb", "ro"),
            new Topic("restore", "<params>", Phrase.HELP_RESTORE, node(Permissions.RESTORE), ROLLBACK_PARAMS),
            new Topic("undo", "", Phrase.HELP_UNDO, node(Permissions.RESTORE), List.of()),
            new Topic("apply", "", Phrase.HELP_APPLY, Permissions::canUseRollbackControl, List.of()),
            new Topic("cancel", "", Phrase.HELP_CANCEL, Permissions::canUseRollbackControl, List.of()),
            new Topic("purge", "t:<time>", Phrase.HELP_PURGE, node(Permissions.PURGE), PURGE_PARAMS),
            new Topic("reload", "", Phrase.HELP_RELOAD, node(Permissions.RELOAD), List.of()),
            new Topic("status", "", Phrase.HELP_STATUS, node(Permissions.STATUS), List.of()),
            new Topic("teleport", "[world] <x> [y] <z>", Phrase.HELP_TELEPORT, node(Permissions.TELEPORT), List.of(), "tp"),
            new Topic("consumer", "<pause|resume>", Phrase.HELP_CONSUMER, node(Permissions.CONSUMER), List.of()),
            new Topic("network-debug", "", Phrase.HELP_NETWORK_DEBUG, node(Permissions.NETWORKING), List.of()),
            new Topic("migrate-db", "<mysql|sqlite>", Phrase.HELP_MIGRATE_DB, sender -> !sender.isPlayer(), List.of()));

    @Override
    public String name() {
        return "help";
    }

    @Override
    public String permission() {
        return Permissions.HELP;
    }

    @Override
    public void execute(PlatformSender sender, String label, List<String> args) {
        // With no arguments, the sender gets the full listing, and topics they cannot use are left
        // out silently rather than shown as denied.
        if (args.isEmpty()) {
            sender.sendMessage(Messages.header(Phrase.build(Phrase.HELP_HEADER, "CoreProtect")));
            for (Topic topic : TOPICS) {
                if (topic.access().test(sender)) {
                    sender.sendMessage(Messages.commandLine(topic.command(label), topic.description()));
                }
            }
            sender.sendMessage(Messages.italic(Phrase.build(Phrase.HELP_DETAILS, "/" + label + " help <command>")));
            return;
        }

        // The key is lower-cased because every name and alias in the table is lower case. For
        // example, "/co help RB" becomes "rb" and finds the rollback topic through its alias.
        String key = args.get(0).toLowerCase(Locale.ROOT);
        Topic topic = find(key);
        // The reply for an unknown key echoes the lower-cased key after the label.
        if (topic == null) {
            sender.sendMessage(Messages.prefixed(Phrase.COMMAND_NOT_FOUND, "§f", "/" + label + " " + key));
            return;
        }
        // A known topic the sender may not use gets the no-permission reply rather than the
        // not-found one.
        if (!topic.access().test(sender)) {
            sender.sendMessage(Messages.noPermission());
            return;
        }
        sender.sendMessage(Messages.header(Phrase.build(Phrase.HELP_HEADER, "CoreProtect")));
        sender.sendMessage(Messages.commandLine(topic.command(label), topic.description()));
        for (Param param : topic.params()) {
            sender.sendMessage(Messages.commandLine(param.syntax(), param.description()));
        }
    }

    @Override
    public List<String> tabComplete(PlatformSender sender, String label, List<String> args) {
        // Only the first argument is completed, and any further arguments get no suggestions.
        if (args.size() != 1) {
            return List.of();
        }
        // The suggestions are topic names only, not aliases, and they keep the table's order. For
        // example, the prefix "re" yields rollback, restore and reload for a sender who can use
        // all three.
        String prefix = args.get(0).toLowerCase(Locale.ROOT);
        return TOPICS.stream()
                .filter(topic -> topic.name().startsWith(prefix) && topic.access().test(sender))
                .map(Topic::name)
                .toList();
    }

    private static Topic find(String key) {
        for (Topic topic : TOPICS) {
            // Topics declared without aliases carry an empty array, so for them only the name can
            // match.
            if (topic.name().equals(key) || List.of(topic.aliases()).contains(key)) {
                return topic;
            }
        }
        return null;
    }

    private static Predicate<PlatformSender> node(String permission) {
        return sender -> Permissions.has(sender, permission, false);
    }

    private static List<Param> withExtra(List<Param> base, Param... extra) {
        List<Param> params = new ArrayList<>(base);
        params.addAll(List.of(extra));
        // The copy is immutable, so the list stored in LOOKUP_PARAMS cannot be changed afterwards.
        return List.copyOf(params);
    }

    private record Param(String syntax, Phrase description) {
    }

    /**
     * The aliases component is a varargs array placed last, so a topic without aliases simply
     * omits them in its constructor call.
     */
    private record Topic(String name, String usage, Phrase description, Predicate<PlatformSender> access, List<Param> params, String... aliases) {
        /**
         * For example, label "co" with teleport gives "/co teleport [world] <x> [y] <z>", while an
         * empty usage such as near's gives "/co near" with no trailing space.
         */
        String command(String label) {
            return "/" + label + " " + name + (usage.isEmpty() ? "" : " " + usage);
        }
    }
}
