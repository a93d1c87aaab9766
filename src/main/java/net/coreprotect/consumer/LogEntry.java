package net.coreprotect.consumer;

import java.util.Objects;

/**
 * An immutable record of one logged change for the block, chat, command, item, session and sign
 * tables. Actor and action are required; the world, coordinates and data may be null, since chat
 * and session entries can lack a position. The data is a space-separated list of key=value tokens,
 * or the raw message for chat and command entries.
 */
public record LogEntry(
        long loggedAtUtcMillis,
        String actor,
        String action,
        String world,
        Integer x,
        Integer y,
        Integer z,
        String data) {

    /**
     * Only actor and action are checked. The boxed coordinates and the other fields may be null,
     * and no range is enforced on them.
     */
    public LogEntry {
        Objects.requireNonNull(actor, "actor");
        // The pre-log event switches on the action, and a switch on a null string throws.
        Objects.requireNonNull(action, "action");
    }
}
