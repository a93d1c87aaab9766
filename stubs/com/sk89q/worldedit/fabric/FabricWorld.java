// Stand-in for WorldEdit's FabricWorld: the WorldEdit view of one Minecraft world.
package com.sk89q.worldedit.fabric;

import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.world.World;
import com.sk89q.worldedit.world.block.BlockState;
import com.sk89q.worldedit.world.block.BlockStateHolder;

import net.minecraft.class_1937;

// Equal for the same Minecraft world, so a selection made through one wrapper matches another.
public record FabricWorld(class_1937 world) implements World {
    // Edits reach blocks through the edit session's extent, never through the world itself.
    @Override
    public BlockState getBlock(BlockVector3 position) {
        // Throws here; WorldEdit's FabricWorld reads the block from the Minecraft world.
        throw new UnsupportedOperationException("stand-in");
    }

    @Override
    public <T extends BlockStateHolder<T>> boolean setBlock(BlockVector3 position, T block) {
        throw new UnsupportedOperationException("stand-in");
    }
}
