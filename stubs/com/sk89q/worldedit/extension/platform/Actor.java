// Stand-in for com.sk89q.worldedit.extension.platform.Actor (com.sk89q.worldedit.extension.platform); just enough for the mod to compile and run here.
package com.sk89q.worldedit.extension.platform;

public interface Actor extends com.sk89q.worldedit.session.SessionOwner {
    /** getName: actor name (logged user) */
    default String getName() {
        throw new UnsupportedOperationException("stand-in");
    }
}
