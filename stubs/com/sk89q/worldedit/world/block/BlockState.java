// Stand-in for com.sk89q.worldedit.world.block.BlockState (com.sk89q.worldedit.world.block); just enough for the mod to compile and run here.
package com.sk89q.worldedit.world.block;

public class BlockState implements com.sk89q.worldedit.world.block.BlockStateHolder<com.sk89q.worldedit.world.block.BlockState> {
}
