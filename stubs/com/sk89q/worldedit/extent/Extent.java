// Stand-in for com.sk89q.worldedit.extent.Extent (com.sk89q.worldedit.extent); just enough for the mod to compile and run here.
package com.sk89q.worldedit.extent;

public interface Extent {
    /** getBlock: current block */
    default com.sk89q.worldedit.world.block.BlockState getBlock(com.sk89q.worldedit.math.BlockVector3 arg0) {
        throw new UnsupportedOperationException("stand-in");
    }
    /** setBlock: write block (throws WorldEditException) */
    default <T extends com.sk89q.worldedit.world.block.BlockStateHolder<T>> boolean setBlock(com.sk89q.worldedit.math.BlockVector3 arg0, T arg1) throws com.sk89q.worldedit.WorldEditException {
        throw new UnsupportedOperationException("stand-in");
    }
}
