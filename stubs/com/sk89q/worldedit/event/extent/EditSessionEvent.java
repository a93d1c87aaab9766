// Stand-in for com.sk89q.worldedit.event.extent.EditSessionEvent (com.sk89q.worldedit.event.extent); just enough for the mod to compile and run here.
package com.sk89q.worldedit.event.extent;

public class EditSessionEvent {
    /** getActor: actor or null */
    public com.sk89q.worldedit.extension.platform.Actor getActor() {
        throw new UnsupportedOperationException("stand-in");
    }
    /** getWorld: world or null */
    public com.sk89q.worldedit.world.World getWorld() {
        throw new UnsupportedOperationException("stand-in");
    }
    /** getStage: stage */
    public com.sk89q.worldedit.EditSession.Stage getStage() {
        throw new UnsupportedOperationException("stand-in");
    }
    /** getExtent: current extent */
    public com.sk89q.worldedit.extent.Extent getExtent() {
        throw new UnsupportedOperationException("stand-in");
    }
    /** setExtent: replace with logging extent */
    public void setExtent(com.sk89q.worldedit.extent.Extent arg0) {
        throw new UnsupportedOperationException("stand-in");
    }
}
