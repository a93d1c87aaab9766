// Stand-in for WorldEdit's BlockStateHolder: anything that describes a block state.
package com.sk89q.worldedit.world.block;

public interface BlockStateHolder<B extends BlockStateHolder<B>> {
    BlockState toImmutableState();

    String getAsString();

    BlockType getBlockType();
}
