// Stand-in for com.sk89q.worldedit.regions.Region (com.sk89q.worldedit.regions); just enough for the mod to compile and run here.
package com.sk89q.worldedit.regions;

public interface Region {
    /** getMinimumPoint: min corner */
    default com.sk89q.worldedit.math.BlockVector3 getMinimumPoint() {
        throw new UnsupportedOperationException("stand-in");
    }
    /** getMaximumPoint: max corner */
    default com.sk89q.worldedit.math.BlockVector3 getMaximumPoint() {
        throw new UnsupportedOperationException("stand-in");
    }
}
