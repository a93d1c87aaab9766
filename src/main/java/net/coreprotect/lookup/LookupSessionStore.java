package net.coreprotect.lookup;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds the latest lookup per identity, so page requests can replay it; a new put overwrites the
 * old one.
 */
public final class LookupSessionStore {

    /**
     * ConcurrentHashMap rejects null keys and values, which is why get and put check their
     * arguments first.
     */
    private final ConcurrentHashMap<String, Session> sessions = new ConcurrentHashMap<>();

    public Session get(String identity) {
        if (identity == null || identity.isBlank()) {
            return null;
        }
        return sessions.get(identity);
    }

    /**
     * Null request or blank identity is ignored. The time stamp lets paging pick whichever of the
     * lookup and inspect sessions is newer.
     */
    public void put(String identity, LookupRequest request) {
        // Blank identities are also ignored, so sessions stay separate per named identity.
        if (identity == null || identity.isBlank() || request == null) {
            return;
        }
        sessions.put(identity, new Session(request, System.currentTimeMillis()));
    }

    public record Session(LookupRequest request, long updatedAt) {
    }
}
