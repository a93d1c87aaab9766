// Stand-in for component.ComponentChanges (Minecraft 1.21.11); just enough for the mod to compile and run here.
package net.minecraft;

public final class class_9326 {
    /** CODEC: JSON (de)serialisation through RegistryOps */
    public static final com.mojang.serialization.Codec<class_9326> field_49589 = null; // TODO
    /** isEmpty: no changes */
    public boolean method_57848() {
        throw new UnsupportedOperationException("stand-in");
    }
}
