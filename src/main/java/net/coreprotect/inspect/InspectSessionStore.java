/*
 * Holds the latest inspect session for each identity in a concurrent map. get returns null for a
 * blank identity. put ignores a blank identity or a null session and otherwise replaces any
 * earlier session.
 */
package net.coreprotect.inspect;

import java.util.concurrent.ConcurrentHashMap;

public final class InspectSessionStore {

    private final ConcurrentHashMap<String, InspectSession> sessions = new ConcurrentHashMap<>();

    public InspectSession get(String identity) {
        if (identity == null || identity.isBlank()) {
            return null;
        }
        return sessions.get(identity);
    }

    public void put(String identity, InspectSession session) {
        if (identity == null || identity.isBlank() || session == null) {
            return;
        }
        sessions.put(identity, session);
    }

    /**
     * An immutable snapshot of one inspection. Changing any field means putting a whole new
     * record.
     */
    public record InspectSession(
        String world,
        int x,
        int y,
        int z,
        String inspectedTypeLower,
        InspectMode mode,
        int rowsPerPage,
        long updatedAt
    ) {
    }
}
