// Stand-in for WorldEdit's WorldEdit: the singleton holding the event bus and the session manager.
package com.sk89q.worldedit;

import com.sk89q.worldedit.session.SessionManager;
import com.sk89q.worldedit.util.eventbus.EventBus;

public final class WorldEdit {
    private static final WorldEdit INSTANCE = new WorldEdit();

    private final EventBus eventBus = new EventBus();
    private final SessionManager sessionManager = new SessionManager();

    private WorldEdit() {
    }

    public static WorldEdit getInstance() {
        return INSTANCE;
    }

    public EventBus getEventBus() {
        return eventBus;
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }
}
