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

    /**
     * The state a block item places: horizontal blocks face the player, wall-mounted ones attach to
     * the clicked face, six-way blocks face away from it, and a block placed into water is
     * waterlogged.
     */
    public class_2680 method_9605(class_1750 context) {
        // Minecraft's Block just returns the default state; each block class decides its own
        // placement.
        class_2680 state = defaultState;
        class_2350 side = context.hit.method_17780();
        if (context.method_8036() != null && state.method_28498(class_2741.field_12481)) {
            state = state.method_11657(class_2741.field_12481, context.method_8036().method_5735().method_10153());
        }
        if (state.method_28498(class_2741.field_12555)) {
            class_2738 face = side == class_2350.field_11036 ? class_2738.field_12475
                    : side == class_2350.field_11033 ? class_2738.field_12473 : class_2738.field_12471;
            state = state.method_11657(class_2741.field_12555, face);
            if (face == class_2738.field_12471 && state.method_28498(class_2741.field_12481)) {
                state = state.method_11657(class_2741.field_12481, side);
            }
        }
        if (state.method_28498(class_2741.field_12525)) {
            state = state.method_11657(class_2741.field_12525, side);
        }
        class_1937 world = context.method_8045();
        if (world != null && state.method_28498(class_2741.field_12508)) {
            class_3610 fluid = world.method_8320(context.method_8037()).method_26227();
            state = state.method_11657(class_2741.field_12508, fluid.method_15771() && fluid.method_15772() == class_3612.WATER);
        }
        return state;
    }

    /**
     * What the game does right after placing: a two-high block gets its upper half and a bed its
     * head, where there is room.
     */
    public void onPlaced(class_1937 world, class_2338 pos, class_2680 state) {
        // Minecraft's Block does nothing here; doors, tall plants and beds place their other half
        // themselves.
        if (state.method_28498(class_2741.field_12533) && state.method_11654(class_2741.field_12533) == class_2756.field_12607
                && world.method_8320(pos.method_10084()).method_26215()) {
            world.method_8652(pos.method_10084(), state.method_11657(class_2741.field_12533, class_2756.field_12609), 3);
        }
        if (state.method_28498(class_2741.BED_PART) && state.method_11654(class_2741.BED_PART) == class_2742.field_12557) {
            class_2338 head = pos.method_10093(state.method_11654(class_2741.field_12481));
            if (world.method_8320(head).method_26215()) {
                world.method_8652(head, state.method_11657(class_2741.BED_PART, class_2742.field_12560), 3);
            }
        }
    }

    @Override
    public String toString() {
        return "Block{" + class_7923.field_41175.method_10221(this) + "}";
    }
}
