// Stand-in for Minecraft's FallingBlockEntity: a block state falling one block a tick until it lands.
package net.minecraft;

import java.util.Optional;

public class class_1540 extends class_1297 implements class_1299.DataReader {
    private class_2680 blockState;

    public class_1540(class_1937 world) {
        this(world, 0.0, 0.0, 0.0, class_2246.SAND.method_9564());
    }

    public class_1540(class_1937 world, double x, double y, double z, class_2680 blockState) {
        super(class_1299.FALLING_BLOCK, world);
        setPosition(x, y, z);
        this.blockState = blockState;
    }

    public class_2680 method_6962() {
        return blockState;
    }

    /** spawnFromBlock: lifts the block out of the world (leaving its fluid) and spawns it falling. */
    public static class_1540 method_40005(class_1937 world, class_2338 pos, class_2680 state) {
        class_1540 entity = new class_1540(world, pos.method_10263() + 0.5, pos.method_10264(), pos.method_10260() + 0.5, state);
        world.method_8652(pos, state.method_26227().method_15759(), 3);
        world.method_8649(entity);
        return entity;
    }

    /** Falls through air, then lands as its block; it is lost below the world or when it lands inside a block. */
    @Override
    public void method_5773() {
        if (!method_5805()) {
            return;
        }
        class_1937 world = method_73183();
        class_2338 pos = method_24515();
        class_2338 below = pos.method_10074();
        // The game moves a falling block by gravity and velocity, not one whole block per tick.
        if (below.method_10264() >= world.method_31607() && world.method_8320(below).method_26215()) {
            setPosition(method_23317(), method_23318() - 1.0, method_23321());
            return;
        }
        if (below.method_10264() >= world.method_31607() && world.method_8320(pos).method_26215()) {
            world.method_8652(pos, blockState, 3);
        }
        // Where it cannot land, the game can drop the block as an item, as its DropItem flag
        // allows; here it is simply discarded.
        method_5650(class_5529.DISCARDED);
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public boolean method_5786(class_11372 view) {
        // Only the block state is saved; the game also saves Time, DropItem, HurtEntities, fall
        // damage values and block entity data.
        super.method_5786(view);
        class_11372 saved = view.get("BlockState");
        saved.putString("Name", String.valueOf(class_7923.field_41175.method_10221(blockState.method_26204())));
        if (!blockState.method_28501().isEmpty()) {
            class_11372 properties = saved.get("Properties");
            for (class_2769 property : blockState.method_28501()) {
                properties.putString(property.method_11899(), property.method_11901(blockState.method_11654(property)));
            }
        }
        return true;
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void readData(class_2487 nbt) {
        class_2487 saved = nbt.method_10562("BlockState").orElse(null);
        class_2248 block = saved == null ? null : saved.method_10558("Name").map(class_2960::method_12829).map(class_7923.field_41175::get).orElse(null);
        if (block == null) {
            return;
        }
        class_2680 state = block.method_9564();
        class_2487 properties = saved.method_10562("Properties").orElse(new class_2487());
        for (class_2769 property : block.method_9564().method_28501()) {
            Optional value = properties.method_10558(property.method_11899()).flatMap(property::method_11900);
            if (value.isPresent()) {
                state = state.method_11657(property, (Comparable) value.get());
            }
        }
        blockState = state;
    }
}
