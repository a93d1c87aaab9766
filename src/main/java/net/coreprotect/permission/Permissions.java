/*
 * Decides which actions a platform sender may use. Every node check funnels through has, which
 * first asks the sender for the node itself. It then accepts the coreprotect.* wildcard for nodes
 * in ALL_CHILDREN, and coreprotect.lookup for lookup sub-nodes. lookupPermissions gathers the
 * per-category lookup nodes into a LookupPermissions record, and allowedLogActions turns such a
 * record into action names that LookupPermissions.allowsLogAction accepts. has and the canUse
 * checks treat a null sender as allowed.
 */
package net.coreprotect.permission;

import java.util.LinkedHashSet;
import java.util.Set;

import net.coreprotect.platform.PlatformSender;

public final class Permissions {

    public static final String COMMAND_CO = "coreprotect.co";
    public static final String COMMAND_CORE = "coreprotect.core";
    public static final String COMMAND_COREPROTECT = "coreprotect.coreprotect";
    public static final String INSPECT = "coreprotect.inspect";
    public static final String LOOKUP = "coreprotect.lookup";
    public static final String ROLLBACK = "coreprotect.rollback";
    public static final String RESTORE = "coreprotect.restore";
    public static final String TELEPORT = "coreprotect.teleport";
    public static final String HELP = "coreprotect.help";
    public static final String PURGE = "coreprotect.purge";
    public static final String RELOAD = "coreprotect.reload";
    public static final String STATUS = "coreprotect.status";
    public static final String CONSUMER = "coreprotect.consumer";
    public static final String NETWORKING = "coreprotect.networking";
    public static final String LOOKUP_BLOCK = "coreprotect.lookup.block";
    public static final String LOOKUP_CHAT = "coreprotect.lookup.chat";
    public static final String LOOKUP_CLICK = "coreprotect.lookup.click";
    public static final String LOOKUP_COMMAND = "coreprotect.lookup.command";
    public static final String LOOKUP_CONTAINER = "coreprotect.lookup.container";
    public static final String LOOKUP_INVENTORY = "coreprotect.lookup.inventory";
    public static final String LOOKUP_ITEM = "coreprotect.lookup.item";
    public static final String LOOKUP_KILL = "coreprotect.lookup.kill";
    public static final String LOOKUP_NEAR = "coreprotect.lookup.near";
    public static final String LOOKUP_SESSION = "coreprotect.lookup.session";
    public static final String LOOKUP_SIGN = "coreprotect.lookup.sign";
    public static final String LOOKUP_USERNAME = "coreprotect.lookup.username";

    /**
     * The wildcard node, which has only consults as a fallback for nodes in ALL_CHILDREN.
     */
    private static final String ALL = "coreprotect.*";

    /**
     * Nodes that are also granted by holding coreprotect.lookup, including lookup.near.
     */
    private static final Set<String> LOOKUP_CHILDREN = Set.of(
        LOOKUP_NEAR, LOOKUP_CHAT, LOOKUP_COMMAND, LOOKUP_SESSION, LOOKUP_USERNAME, LOOKUP_BLOCK, LOOKUP_SIGN, LOOKUP_CLICK, LOOKUP_CONTAINER, LOOKUP_INVENTORY, LOOKUP_ITEM, LOOKUP_KILL
    );

    /**
     * The command-alias nodes COMMAND_CO, COMMAND_CORE and COMMAND_COREPROTECT are not in this
     * set, so coreprotect.* does not grant them through the fallback in has.
     */
    private static final Set<String> ALL_CHILDREN = Set.of(
        ROLLBACK, RESTORE, INSPECT, HELP, PURGE, LOOKUP, LOOKUP_NEAR, LOOKUP_CHAT, LOOKUP_COMMAND, LOOKUP_SESSION, LOOKUP_USERNAME, LOOKUP_BLOCK, LOOKUP_SIGN, LOOKUP_CLICK, LOOKUP_CONTAINER, LOOKUP_INVENTORY, LOOKUP_ITEM, LOOKUP_KILL, TELEPORT, RELOAD, STATUS, CONSUMER, NETWORKING
    );

    private Permissions() {
    }

    /**
     * Only the co, core and coreprotect labels are gated, compared case-insensitively; any other
     * label, or a null one, is allowed. co passes true as the default to sender.hasPermission,
     * while the other two pass false.
     */
    public static boolean canUseBaseCommand(PlatformSender sender, String label) {
        if (sender == null) {
            return true;
        }
        final String key = label == null ? "" : label.toLowerCase(java.util.Locale.ROOT);
        return switch (key) {
            case "co" -> has(sender, COMMAND_CO, true);
            case "core" -> has(sender, COMMAND_CORE, false);
            case "coreprotect" -> has(sender, COMMAND_COREPROTECT, false);
            default -> true;
        };
    }

    public static boolean canUseNear(PlatformSender sender) {
        if (sender == null) {
            return true;
        }
        // Either the whole lookup node or lookup.near is enough.
        return hasAny(sender, LOOKUP, LOOKUP_NEAR);
    }

    public static boolean canUseLookupPage(PlatformSender sender) {
        if (sender == null) {
            return true;
        }
        return hasAny(sender, LOOKUP, INSPECT);
    }

    public static boolean canUseRollbackControl(PlatformSender sender) {
        if (sender == null) {
            return true;
        }
        return hasAny(sender, ROLLBACK, RESTORE);
    }

    /**
     * Holding lookup, directly or through coreprotect.*, opens every category. Otherwise each flag
     * is checked separately, and lookup.near also grants the block flag.
     */
    public static LookupPermissions lookupPermissions(PlatformSender sender) {
        if (sender == null) {
            return LookupPermissions.allowAll();
        }
        if (has(sender, LOOKUP, false)) {
            return LookupPermissions.allowAll();
        }

        final boolean near = has(sender, LOOKUP_NEAR, false);
        return new LookupPermissions(
            near || has(sender, LOOKUP_BLOCK, false),
            has(sender, LOOKUP_CHAT, false),
            has(sender, LOOKUP_CLICK, false),
            has(sender, LOOKUP_COMMAND, false),
            has(sender, LOOKUP_CONTAINER, false),
            has(sender, LOOKUP_INVENTORY, false),
            has(sender, LOOKUP_ITEM, false),
            has(sender, LOOKUP_KILL, false),
            has(sender, LOOKUP_SESSION, false),
            has(sender, LOOKUP_SIGN, false),
            has(sender, LOOKUP_USERNAME, false)
        );
    }

    /**
     * Returns action names in a fixed insertion order; a null record yields an empty set. For
     * example, block plus chat gives block_break, block_place, chat.
     */
    public static Set<String> allowedLogActions(LookupPermissions permissions) {
        if (permissions == null) {
            return Set.of();
        }

        final Set<String> actions = new LinkedHashSet<>();
        if (permissions.block()) {
            actions.add("block_break");
            actions.add("block_place");
        }
        if (permissions.click()) {
            actions.add("block_interaction");
        }
        if (permissions.chat()) {
            actions.add("chat");
        }
        if (permissions.command()) {
            actions.add("command");
        }
        if (permissions.allowsContainerLookup()) {
            actions.add("container");
        }
        if (permissions.item()) {
            actions.add("item");
        }
        if (permissions.kill()) {
            actions.add("kill");
        }
        if (permissions.session()) {
            actions.add("session");
        }
        if (permissions.sign()) {
            actions.add("sign");
        }
        if (permissions.username()) {
            actions.add("username");
        }
        return actions;
    }

    /**
     * Resolution order is the node itself with the caller's default, then coreprotect.* for nodes
     * in ALL_CHILDREN, then coreprotect.lookup for lookup sub-nodes. Both fallbacks pass false as
     * their default.
     */
    public static boolean has(PlatformSender sender, String permission, boolean defaultValue) {
        if (sender == null) {
            return true;
        }
        // The node is trimmed and lowercased first, so " CoreProtect.Lookup " checks
        // coreprotect.lookup.
        final String normalized = normalize(permission);
        if (normalized.isEmpty()) {
            return true;
        }
        if (sender.hasPermission(normalized, defaultValue)) {
            return true;
        }
        if (!ALL.equals(normalized) && ALL_CHILDREN.contains(normalized) && sender.hasPermission(ALL, false)) {
            return true;
        }
        // For example, coreprotect.lookup.kill with only coreprotect.lookup granted returns true.
        return LOOKUP_CHILDREN.contains(normalized) && sender.hasPermission(LOOKUP, false);
    }

    /**
     * Stops at the first granted node, checking each with a false default; an empty argument list
     * returns false.
     */
    public static boolean hasAny(PlatformSender sender, String... permissions) {
        for (String permission : permissions) {
            if (has(sender, permission, false)) {
                return true;
            }
        }
        return false;
    }

    private static String normalize(String permission) {
        return permission == null ? "" : permission.trim().toLowerCase(java.util.Locale.ROOT);
    }
}
