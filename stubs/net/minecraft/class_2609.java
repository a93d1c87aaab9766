// Stand-in for Minecraft's AbstractFurnaceBlockEntity: input, fuel and result slots; smelting is not simulated.
package net.minecraft;

public abstract class class_2609 extends class_2586 implements StandInInventory {
    private final class_2371<class_1799> stacks = class_2371.method_10213(3, class_1799.field_8037);

    protected class_2609(class_2338 pos, class_2680 state) {
        super(pos, state);
    }

    /**
     * Always throws here, while Minecraft's static furnace tick advances fuel and smelting.
     */
    public static void method_31651(class_3218 world, class_2338 pos, class_2680 state, class_2609 furnace) {
        throw new UnsupportedOperationException("stand-in");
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
