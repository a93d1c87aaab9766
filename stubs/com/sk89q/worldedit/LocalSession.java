// Stand-in for com.sk89q.worldedit.LocalSession (com.sk89q.worldedit); just enough for the mod to compile and run here.
package com.sk89q.worldedit;

public class LocalSession {
    /** getSelectionWorld: selection world or null */
    public com.sk89q.worldedit.world.World getSelectionWorld() {
        throw new UnsupportedOperationException("stand-in");
    }
    /** getSelection: selection (throws IncompleteRegionException) */
    public com.sk89q.worldedit.regions.Region getSelection(com.sk89q.worldedit.world.World arg0) throws com.sk89q.worldedit.IncompleteRegionException {
        throw new UnsupportedOperationException("stand-in");
    }
}
