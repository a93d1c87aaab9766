// Stand-in for WorldEdit's BlockType: a block type known by its namespaced id.
package com.sk89q.worldedit.world.block;

public class BlockType {
    private final String id;

    public BlockType(String id) {
        this.id = id;
    }

    public String id() {
        return id;
    }
}
