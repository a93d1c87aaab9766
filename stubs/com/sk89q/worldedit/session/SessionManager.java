// Stand-in for com.sk89q.worldedit.session.SessionManager (com.sk89q.worldedit.session); just enough for the mod to compile and run here.
package com.sk89q.worldedit.session;

public class SessionManager {
    /** get: session for actor */
    public com.sk89q.worldedit.LocalSession get(com.sk89q.worldedit.session.SessionOwner arg0) {
        throw new UnsupportedOperationException("stand-in");
    }
}
