// Stand-in for Minecraft's FlowableFluid: water or lava, still or flowing.
package net.minecraft;

public class class_3609 extends class_3611 {
    private final boolean stillKind;
    class_3609 stillFluid;
    class_3609 flowingFluid;
    class_2248 block;

    class_3609(boolean stillKind) {
        this.stillKind = stillKind;
    }

    @Override
    public class_3610 still() {
        return new class_3610(stillFluid, 8, true);
    }

    public class_3610 flowing(int level) {
        return new class_3610(flowingFluid, level, false);
    }

    boolean isStillKind() {
        return stillKind;
    }

    /** Spreads into the neighbour: the fluid's block state is set there. */
    public void method_15745(class_1936 world, class_2338 pos, class_2680 state, class_2350 direction, class_3610 fluidState) {
        // Unlike Minecraft, the target block is neither filled nor broken first.
        world.method_8652(pos, fluidState.method_15759(), 3);
    }
}
