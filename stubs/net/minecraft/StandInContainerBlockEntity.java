// Stand-in block entity (no single Minecraft counterpart) for chests, trapped chests, barrels and shulker boxes: 27 slots.
package net.minecraft;

public class StandInContainerBlockEntity extends class_2586 implements class_1263 {
    private final class_2371<class_1799> stacks = class_2371.method_10213(27, class_1799.field_8037);

    public StandInContainerBlockEntity(class_2338 pos, class_2680 state) {
        super(pos, state);
    }

    @Override
    public int method_5439() {
        return stacks.size();
    }

    @Override
    public class_1799 method_5438(int slot) {
        return stacks.get(slot);
    }

    @Override
    public void method_5447(int slot, class_1799 stack) {
        stacks.set(slot, stack);
    }

    @Override
    protected void writeNbt(class_2487 nbt) {
        writeItems(nbt, this);
    }
}
