// Stand-in for Minecraft's HopperBlockEntity: 5 slots; moves stacks on request, the game's hopper ticking is not simulated.
package net.minecraft;

public class class_2614 extends class_2586 implements class_2615, StandInInventory {
    private final class_2371<class_1799> stacks = class_2371.method_10213(5, class_1799.field_8037);

    public class_2614(class_2338 pos, class_2680 state) {
        super(pos, state);
    }

    /** transfer: puts the stack into the destination and returns what did not fit. */
    public static class_1799 method_11260(class_1263 from, class_1263 to, class_1799 stack, class_2350 side) {
        // Ignores the source and side, while Minecraft's transfer keeps to a sided inventory's
        // allowed slots.
        return class_1703.insert(to, 0, to.method_5439(), stack);
    }

    public static boolean method_11247(class_1263 inventory, class_1542 itemEntity) {
        throw new UnsupportedOperationException("stand-in");
    }

    @Override
    public double method_11266() {
        return method_11016().method_10263() + 0.5;
    }

    @Override
    public double method_11264() {
        return method_11016().method_10264() + 0.5;
    }

    @Override
    public double method_11265() {
        return method_11016().method_10260() + 0.5;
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
