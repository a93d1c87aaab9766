// Stand-in for Minecraft's Block: a block type with its properties and canonical states.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class class_2248 extends class_4970 {
    private final Map<Map<class_2769<?>, Comparable<?>>, class_2680> states = new ConcurrentHashMap<>();
    private class_2680 defaultState;
    boolean collidable = true;
    boolean air;
    /** The fluid this block holds on its own (water and lava blocks), or null. */
    class_3609 fluid;
    private java.util.function.BiFunction<class_2338, class_2680, class_2586> blockEntityFactory;

    public class_2248(class_2769<?>... properties) {
        Map<class_2769<?>, Comparable<?>> values = new LinkedHashMap<>();
        for (class_2769<?> property : properties) {
            values.put(property, property.method_11898().get(0));
        }
        this.defaultState = stateFor(values);
    }

    /** Blocks that entities pass through: plants, fire, torches, fluids. */
    public class_2248 noCollision() {
        this.collidable = false;
        return this;
    }

    class_2248 air() {
        this.air = true;
        return noCollision();
    }

    public <T extends Comparable<T>> class_2248 defaultValue(class_2769<T> property, T value) {
        this.defaultState = defaultState.method_11657(property, value);
        return this;
    }

    /** Gives the block a block entity, created by the world whenever the block is set. */
    public class_2248 blockEntity(java.util.function.BiFunction<class_2338, class_2680, class_2586> factory) {
        this.blockEntityFactory = factory;
        return this;
    }

    /** A new block entity for this block at the position, or null when the block has none. */
    public class_2586 createBlockEntity(class_2338 pos, class_2680 state) {
        return blockEntityFactory == null ? null : blockEntityFactory.apply(pos, state);
    }

    class_2680 stateFor(Map<class_2769<?>, Comparable<?>> values) {
        return states.computeIfAbsent(Map.copyOf(values), key -> new class_2680(this, values));
    }

    class_3610 fluidState(class_2680 state) {
        if (fluid != null) {
            int level = state.method_28498(class_2404.LEVEL) ? state.method_11654(class_2404.LEVEL) : 0;
            return level == 0 ? fluid.still() : fluid.flowing(8 - Math.min(level, 7));
        }
        if (state.method_28498(class_2741.field_12508) && state.method_11654(class_2741.field_12508)) {
            return class_3612.WATER.still();
        }
        return class_3612.field_15906.still();
    }

    public class_2680 method_9564() {
        return defaultState;
    }

    /** The state a block item places: its default state. */
    public class_2680 method_9605(class_1750 context) {
        return defaultState;
    }

    @Override
    public String toString() {
        return "Block{" + class_7923.field_41175.method_10221(this) + "}";
    }
}
