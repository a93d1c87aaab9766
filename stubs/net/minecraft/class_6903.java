// Stand-in for registry.RegistryOps (Minecraft 1.21.11); just enough for the mod to compile and run here.
package net.minecraft;

public class class_6903<T> implements com.mojang.serialization.DynamicOps<T> {
    /** of: wrap JsonOps with registries */
    public static <T> class_6903<T> method_46632(com.mojang.serialization.DynamicOps<T> arg0, class_7225.class_7874 arg1) {
        throw new UnsupportedOperationException("stand-in");
    }
}
