// Stand-in for block.FluidBlock (Minecraft 1.21.11); just enough for the mod to compile and run here.
package net.minecraft;

public class class_2404 extends class_2248 {
    /** receiveNeighborFluids: obsidian/cobble/basalt forming (wraps World.setBlockState) */
    public boolean method_10316(class_1937 arg0, class_2338 arg1, class_2680 arg2) {
        throw new UnsupportedOperationException("stand-in");
    }
}
