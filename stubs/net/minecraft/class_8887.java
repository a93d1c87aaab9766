// Stand-in for Minecraft's CrafterBlockEntity: a 3x3 crafting grid; crafting is not simulated.
package net.minecraft;

public class class_8887 extends class_2586 implements class_8566, StandInInventory {
    private final class_2371<class_1799> stacks = class_2371.method_10213(9, class_1799.field_8037);

    public class_8887(class_2338 pos, class_2680 state) {
        super(pos, state);
    }

    public static void method_54481(class_1937 world, class_2338 pos, class_2680 state, class_8887 crafter) {
        // Throws here, where the game's method returns normally.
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
