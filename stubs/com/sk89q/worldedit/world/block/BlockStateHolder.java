// Stand-in for com.sk89q.worldedit.world.block.BlockStateHolder (com.sk89q.worldedit.world.block); just enough for the mod to compile and run here.
package com.sk89q.worldedit.world.block;

public interface BlockStateHolder<B extends com.sk89q.worldedit.world.block.BlockStateHolder<B>> {
    /** toImmutableState: immutable state */
    default com.sk89q.worldedit.world.block.BlockState toImmutableState() {
        throw new UnsupportedOperationException("stand-in");
    }
    /** getAsString: "minecraft:oak_stairs[facing=north,...]" */
    default String getAsString() {
        throw new UnsupportedOperationException("stand-in");
    }
    /** getBlockType: type */
    default com.sk89q.worldedit.world.block.BlockType getBlockType() {
        throw new UnsupportedOperationException("stand-in");
    }
}
