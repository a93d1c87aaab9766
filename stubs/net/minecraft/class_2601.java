// Stand-in for Minecraft's DispenserBlockEntity: 9 slots; dispensing is not simulated.
package net.minecraft;

/**
 * Extends the base block entity directly, while Minecraft's dispenser extends its lootable
 * container class.
 */
public class class_2601 extends class_2586 implements StandInInventory {
    private final class_2371<class_1799> stacks = class_2371.method_10213(9, class_1799.field_8037);

    public class_2601(class_2338 pos, class_2680 state) {
        super(pos, state);
    }

    @Override
    public class_2371<class_1799> stacks() {
        return stacks;
    }

    @Override
    protected void writeNbt(class_2487 nbt) {
        writeItems(nbt, this);
    }
}
