// Stand-in for world.World (Minecraft 1.21.11); just enough for the mod to compile and run here.
package net.minecraft;

public abstract class class_1937 implements class_1936 {
    /** setBlockState: set state with default flags (3) */
    public boolean method_8501(class_2338 arg0, class_2680 arg1) {
        throw new UnsupportedOperationException("stand-in");
    }
    /** getRegistryKey: dimension key (value = "minecraft:overworld") */
    public class_5321<class_1937> method_27983() {
        throw new UnsupportedOperationException("stand-in");
    }
    /** isInBuildLimit: y within world height */
    public boolean method_24794(class_2338 arg0) {
        throw new UnsupportedOperationException("stand-in");
    }
}
