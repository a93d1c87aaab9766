// Stand-in for WorldEdit's AbstractDelegateExtent: passes block reads and writes to a wrapped extent.
package com.sk89q.worldedit.extent;

import com.sk89q.worldedit.WorldEditException;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.world.block.BlockState;
import com.sk89q.worldedit.world.block.BlockStateHolder;

public abstract class AbstractDelegateExtent implements Extent {
    private final Extent extent;

    protected AbstractDelegateExtent(Extent extent) {
        // A null extent is accepted here, unlike WorldEdit, which rejects it in the constructor.
        this.extent = extent;
    }

    public Extent getExtent() {
        return extent;
    }

    @Override
    public BlockState getBlock(BlockVector3 position) {
        return extent.getBlock(position);
    }

    @Override
    public <T extends BlockStateHolder<T>> boolean setBlock(BlockVector3 position, T block) throws WorldEditException {
        return extent.setBlock(position, block);
    }
}
