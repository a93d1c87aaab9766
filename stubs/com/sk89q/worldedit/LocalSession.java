// Stand-in for WorldEdit's LocalSession: a player's session holding the current selection.
package com.sk89q.worldedit;

import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.regions.CuboidRegion;
import com.sk89q.worldedit.regions.Region;
import com.sk89q.worldedit.world.World;

public class LocalSession {
    private volatile World selectionWorld;
    private volatile Region selection;

    public World getSelectionWorld() {
        return selectionWorld;
    }

    // A selection only counts in the world it was made in.
    public Region getSelection(World world) throws IncompleteRegionException {
        Region region = selection;
        if (region == null || world == null || !world.equals(selectionWorld)) {
            throw new IncompleteRegionException();
        }
        return region;
    }

    public void setSelection(World world, BlockVector3 pos1, BlockVector3 pos2) {
        selectionWorld = world;
        selection = new CuboidRegion(pos1, pos2);
    }
}
