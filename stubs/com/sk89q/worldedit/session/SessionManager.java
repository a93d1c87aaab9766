// Stand-in for WorldEdit's SessionManager: one session per owner, kept for later calls.
package com.sk89q.worldedit.session;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.sk89q.worldedit.LocalSession;

public class SessionManager {
    private final Map<SessionOwner, LocalSession> sessions = new ConcurrentHashMap<>();

    public LocalSession get(SessionOwner owner) {
        return sessions.computeIfAbsent(owner, ignored -> new LocalSession());
    }
}
