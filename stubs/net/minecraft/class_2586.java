// Stand-in for Minecraft's BlockEntity: data attached to a block at a position in a world.
package net.minecraft;

public abstract class class_2586 {
    private final class_2338 pos;
    private class_2680 cachedState;
    private class_1937 world;

    public class_2586(class_2338 pos, class_2680 state) {
        this.pos = pos.method_10062();
        this.cachedState = state;
    }

    /** Called by the world when it creates the block entity. */
    public void setWorld(class_1937 world) {
        this.world = world;
    }

    /** Called by the world when the block's state changes but the block stays. */
    public void setCachedState(class_2680 state) {
        this.cachedState = state;
    }

    public boolean method_11002() {
        return world != null;
    }

    public class_1937 method_10997() {
        return world;
    }

    public class_2338 method_11016() {
        return pos;
    }

    public class_2680 method_11010() {
        return cachedState;
    }

    /** createNbtWithIdentifyingData: the contents plus the type id and the position. */
    public class_2487 method_38242(class_7225.class_7874 registries) {
        class_2487 nbt = new class_2487();
        writeNbt(nbt);
        nbt.method_10582("id", typeId());
        nbt.method_10569("x", pos.method_10263());
        nbt.method_10569("y", pos.method_10264());
        nbt.method_10569("z", pos.method_10260());
        return nbt;
    }

    /** Writes the block entity's own contents. */
    protected void writeNbt(class_2487 nbt) {
    }

    /** The block entity type id; for most it is the id of its block. */
    protected String typeId() {
        // Uses the block's registry id, where Minecraft writes the registry id of the block
        // entity's type.
        return String.valueOf(class_7923.field_41175.method_10221(cachedState.method_26204()));
    }

    /** Writes the non-empty slots as the "Items" list, each with its "Slot" number. */
    static void writeItems(class_2487 nbt, class_1263 inventory) {
        class_2499 items = new class_2499();
        for (int slot = 0; slot < inventory.method_5439(); slot++) {
            class_1799 stack = inventory.method_5438(slot);
            if (!stack.method_7960()) {
                class_2487 item = stack.toNbt();
                // Slot is written as an int here, while Minecraft's inventory helper writes it as
                // a byte.
                item.method_10569("Slot", slot);
                items.add(item);
            }
        }
        nbt.method_10566("Items", items);
    }
}
