// Stand-in for WorldEdit's BlockState: a block type with its property values.
package com.sk89q.worldedit.world.block;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.StringJoiner;

public class BlockState implements BlockStateHolder<BlockState> {
    private final BlockType type;
    private final Map<String, String> properties;

    // Properties keep the given order, which is the order getAsString writes them in.
    public BlockState(BlockType type, Map<String, String> properties) {
        this.type = type;
        this.properties = new LinkedHashMap<>(properties);
    }

    @Override
    public BlockState toImmutableState() {
        return this;
    }

    @Override
    public String getAsString() {
        if (properties.isEmpty()) {
            return type.id();
        }
        StringJoiner joiner = new StringJoiner(",", type.id() + "[", "]");
        properties.forEach((name, value) -> joiner.add(name + "=" + value));
        return joiner.toString();
    }

    @Override
    public BlockType getBlockType() {
        return type;
    }
}
