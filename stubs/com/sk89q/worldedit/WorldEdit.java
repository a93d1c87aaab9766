// Stand-in for com.sk89q.worldedit.WorldEdit (com.sk89q.worldedit); just enough for the mod to compile and run here.
package com.sk89q.worldedit;

public final class WorldEdit {
    /** getInstance: singleton */
    public static com.sk89q.worldedit.WorldEdit getInstance() {
        throw new UnsupportedOperationException("stand-in");
    }
    /** getEventBus: event bus */
    public com.sk89q.worldedit.util.eventbus.EventBus getEventBus() {
        throw new UnsupportedOperationException("stand-in");
    }
    /** getSessionManager: sessions */
    public com.sk89q.worldedit.session.SessionManager getSessionManager() {
        throw new UnsupportedOperationException("stand-in");
    }
}
