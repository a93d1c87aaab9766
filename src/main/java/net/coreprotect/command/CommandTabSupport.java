package net.coreprotect.command;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.coreprotect.CoreProtect;
import net.coreprotect.platform.FabricWorlds;
import net.coreprotect.platform.PlatformSender;
import net.coreprotect.util.FabricBlockGroups;
import net.coreprotect.util.GameProfiles;
import net.coreprotect.util.WorldNames;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;

/**
 * Completes the values of the parameters shared by the lookup-style subcommands, which only
 * complete the bare parameter names themselves.
 */
final class CommandTabSupport {

    /**
     * The main words of the action vocabulary; the parser accepts more spellings than are offered.
     */
    private static final List<String> ACTIONS = List.of(
            "block", "+block", "-block", "click", "chat", "command", "kill",
            "container", "+container", "-container", "inventory", "+inventory", "-inventory",
            "item", "+item", "-item", "session", "+session", "-session", "sign", "username");

    private CommandTabSupport() {
    }

    /**
     * Returns null when the word being typed is no parameter value, so the subcommand answers.
     * Values are comma lists: only the part after the last comma is completed, and the words
     * before it are kept in each suggestion.
     */
    static List<String> complete(CommandRouter router, PlatformSender sender, List<String> args) {
        // The last argument is the word being typed, so args must not be empty.
        String token = args.get(args.size() - 1);
        int colon = token.indexOf(':');
        if (colon < 0) {
            return null;
        }
        // For "a:block,+co", key is "a:", head is "a:block," and typed is "+co". Only commas after
        // the colon start a new word. For a bare "u:", head is the key and typed is empty.
        String key = token.substring(0, colon + 1);
        int split = token.lastIndexOf(',');
        String head = split > colon ? token.substring(0, split + 1) : key;
        String typed = token.substring(head.length());
        Collection<String> options;
        switch (key) {
            case "u:" -> options = onlinePlayerNames();
            case "a:" -> options = ACTIONS;
            case "r:" -> options = radiusScopes();
            // A colon in the typed word means a namespace is being entered, so full ids are
            // offered.
            case "i:", "e:", "b:" -> options = typeIds(typed.indexOf(':') >= 0);
            default -> {
                return null;
            }
        }
        List<String> out = new ArrayList<>();
        for (String option : options) {
            // Input arrives lower-cased, while player names keep their case in the suggestion.
            if (option.toLowerCase(Locale.ROOT).startsWith(typed)) {
                out.add(head + option);
            }
        }
        // Sorted, since group names and registries come in no fixed order.
        out.sort(null);
        return out;
    }

    private static MinecraftServer server() {
        CoreProtect plugin = CoreProtect.getInstance();
        return plugin == null ? null : plugin.server();
    }

    /**
     * A linked set drops repeated names and keeps the server's order until the final sort.
     */
    private static Set<String> onlinePlayerNames() {
        Set<String> names = new LinkedHashSet<>();
        MinecraftServer server = server();
        if (server != null) {
            for (class_3222 player : server.method_3760().method_14571()) {
                String name = GameProfiles.name(player.method_7334());
                // Players whose profile yields no name are left out.
                if (name != null) {
                    names.add(name);
                }
            }
        }
        return names;
    }

    private static Set<String> radiusScopes() {
        Set<String> scopes = new LinkedHashSet<>();
        // "#global" is offered even when no server is available.
        scopes.add("#global");
        MinecraftServer server = server();
        if (server != null) {
            for (class_3218 level : server.method_3738()) {
                scopes.add("#" + WorldNames.display(FabricWorlds.name(level)));
            }
        }
        return scopes;
    }

    /**
     * Vanilla ids are offered without their namespace, the short form the type filters accept,
     * unless a namespace is being typed.
     */
    private static Set<String> typeIds(boolean namespaced) {
        Set<String> ids = new LinkedHashSet<>(FabricBlockGroups.tabTagNames());
        addIds(ids, class_7923.field_41175, namespaced);
        addIds(ids, class_7923.field_41178, namespaced);
        return ids;
    }

    private static <T> void addIds(Set<String> out, class_2378<T> registry, boolean namespaced) {
        for (T value : registry) {
            class_2960 id = registry.method_10221(value);
            if (id != null) {
                String full = id.toString();
                // "minecraft:stone" is offered as "stone", while other namespaces keep their
                // prefix. A short id that equals a name already in the set is only offered once.
                out.add(!namespaced && full.startsWith("minecraft:") ? full.substring("minecraft:".length()) : full);
            }
        }
    }
}
