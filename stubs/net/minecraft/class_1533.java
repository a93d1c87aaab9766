// Stand-in for Minecraft's ItemFrameEntity (and glow item frame): a hung frame holding one rotatable item.
package net.minecraft;

public class class_1533 extends class_1530 {
    private class_1799 heldStack = class_1799.field_8037;
    private int itemRotation;

    public class_1533(class_1937 world) {
        super(class_1299.ITEM_FRAME, world);
    }

    public class_1533(class_1299<class_1533> type, class_1937 world) {
        super(type, world);
    }

    public class_1533(class_1937 world, class_2338 pos, class_2350 facing) {
        this(class_1299.ITEM_FRAME, world, pos, facing);
    }

    public class_1533(class_1299<class_1533> type, class_1937 world, class_2338 pos, class_2350 facing) {
        super(type, world, pos, facing);
    }

    public class_1799 method_6940() {
        return heldStack;
    }

    public void setHeldItemStack(class_1799 stack) {
        this.heldStack = stack;
    }

    public int method_6934() {
        return itemRotation;
    }

    public void setItemRotation(int rotation) {
        this.itemRotation = Math.floorMod(rotation, 8);
    }

    /**
     * As in the game: a hit pops the held item out; a hit on an empty frame, or an explosion, breaks
     * the frame. Creative attackers get no drops.
     */
    @Override
    public boolean method_64397(class_3218 world, class_1282 source, float amount) {
        // Unlike the game, there is no Fixed flag here, so any hit can break the frame; the game
        // breaks a fixed frame only for creative players or damage that bypasses invulnerability.
        if (!method_5805()) {
            return false;
        }
        boolean dropping = drops(source);
        if (!source.isExplosion() && !heldStack.method_7960()) {
            if (dropping) {
                drop(world, heldStack);
            }
            heldStack = class_1799.field_8037;
            return true;
        }
        method_5650(class_5529.KILLED);
        if (dropping) {
            drop(world, heldStack);
            drop(world, new class_1799(method_5864() == class_1299.GLOW_ITEM_FRAME ? class_1802.field_28408 : class_1802.field_8143, 1));
        }
        heldStack = class_1799.field_8037;
        return true;
    }

    @Override
    public boolean method_5786(class_11372 view) {
        super.method_5786(view);
        // The game also saves Fixed, Invisible and ItemDropChance; only the item and its rotation
        // are saved here.
        class_1299.writeStack(view, "Item", heldStack);
        view.putInt("ItemRotation", itemRotation);
        return true;
    }

    @Override
    public void readData(class_2487 nbt) {
        super.readData(nbt);
        heldStack = class_1299.readStack(nbt, "Item");
        setItemRotation(nbt.method_10550("ItemRotation").orElse(0));
    }
}
