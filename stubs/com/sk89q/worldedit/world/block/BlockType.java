// Stand-in for com.sk89q.worldedit.world.block.BlockType (com.sk89q.worldedit.world.block); just enough for the mod to compile and run here.
package com.sk89q.worldedit.world.block;

public class BlockType {
    /** id: "minecraft:air" */
    public String id() {
        throw new UnsupportedOperationException("stand-in");
    }
}
