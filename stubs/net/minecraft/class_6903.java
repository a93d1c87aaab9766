// Stand-in for Minecraft's RegistryOps: DynamicOps with registry access for codecs.
package net.minecraft;

public class class_6903<T> implements com.mojang.serialization.DynamicOps<T> {
    private class_6903() {
    }

    /** of: stand-in codecs work on JsonElement directly, so neither argument needs keeping */
    public static <T> class_6903<T> method_46632(com.mojang.serialization.DynamicOps<T> delegate, class_7225.class_7874 registries) {
        return new class_6903<>();
    }
}
