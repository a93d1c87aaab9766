// Stand-in for Minecraft's FluidBlock: the block form of water and lava, with a level property.
package net.minecraft;

public class class_2404 extends class_2248 {
    public static final class_2758 LEVEL = class_2741.LEVEL_15;

    public class_2404(class_3609 fluid) {
        super(LEVEL);
        noCollision();
        this.fluid = fluid;
        fluid.stillFluid.block = this;
    }

    /** Lava touching water hardens: obsidian from a source, cobblestone otherwise. */
    public boolean method_10316(class_1937 world, class_2338 pos, class_2680 state) {
        if (fluid != class_3612.LAVA) {
            return true;
        }
        // Unlike the game, this makes no basalt and plays no extinguish sound.
        for (class_2350 direction : class_2350.values()) {
            if (direction != class_2350.field_11033
                    && world.method_8320(pos.method_10093(direction)).method_26227().method_15772() instanceof class_3609 other
                    && other.stillFluid == class_3612.WATER) {
                boolean source = state.method_11654(LEVEL) == 0;
                world.method_8501(pos, (source ? class_2246.OBSIDIAN : class_2246.COBBLESTONE).method_9564());
                return false;
            }
        }
        return true;
    }
}
