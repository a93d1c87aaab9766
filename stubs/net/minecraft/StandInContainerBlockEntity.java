// Stand-in block entity (no single Minecraft counterpart) for chests, trapped chests, barrels and shulker boxes: 27 slots.
package net.minecraft;

public class StandInContainerBlockEntity extends class_2586 implements StandInInventory {
    private final class_2371<class_1799> stacks = class_2371.method_10213(27, class_1799.field_8037);

    public StandInContainerBlockEntity(class_2338 pos, class_2680 state) {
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
