/*
 * Holds one flag per lookup log category and maps log action names onto those flags.
 * allowsLogAction lowercases the action and picks the flag for its category. Container access is
 * granted by either the container or the inventory flag, and a null or unrecognised action is
 * refused.
 */
package net.coreprotect.permission;

import java.util.Locale;

public record LookupPermissions(boolean block, boolean chat, boolean click, boolean command, boolean container, boolean inventory, boolean item, boolean kill, boolean session, boolean sign, boolean username) {

    public static LookupPermissions allowAll() {
        return new LookupPermissions(true, true, true, true, true, true, true, true, true, true, true);
    }

    /**
     * Either the container or the inventory flag opens container lookups, so the container action
     * here and allowedLogActions in Permissions both go through this.
     */
    public boolean allowsContainerLookup() {
        return container || inventory;
    }

    public boolean allowsAnyLog() {
        return block || chat || click || command || container || inventory || item || kill || session || sign || username;
    }

    public boolean allowsLogAction(String action) {
        if (action == null) {
            return false;
        }

        // Matching uses Locale.ROOT lowercasing, so BLOCK_BREAK and block_break both map to the
        // block flag.
        final String normalized = action.toLowerCase(Locale.ROOT);
        if ("block_break".equals(normalized) || "block_place".equals(normalized)) {
            return block;
        }
        if ("block_interaction".equals(normalized)) {
            return click;
        }
        if ("chat".equals(normalized)) {
            return chat;
        }
        if ("command".equals(normalized)) {
            return command;
        }
        if ("container".equals(normalized)) {
            return allowsContainerLookup();
        }
        // All of these item sub-actions share the single item flag.
        if ("item".equals(normalized)
            || "item_break".equals(normalized)
            || "item_buy".equals(normalized)
            || "item_create".equals(normalized)
            || "item_destroy".equals(normalized)
            || "item_drop".equals(normalized)
            || "item_pickup".equals(normalized)
            || "item_sell".equals(normalized)) {
            return item;
        }
        if ("kill".equals(normalized)) {
            return kill;
        }
        if ("session".equals(normalized)
            || "session_login".equals(normalized)
            || "session_logout".equals(normalized)) {
            return session;
        }
        if ("sign".equals(normalized)) {
            return sign;
        }
        if ("username".equals(normalized)) {
            return username;
        }

        // Any name outside the lists above, such as container_open, is refused.
        return false;
    }
}
