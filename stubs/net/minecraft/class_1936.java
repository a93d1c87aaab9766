// Stand-in for world.WorldAccess (Minecraft 1.21.11); just enough for the mod to compile and run here.
package net.minecraft;

public interface class_1936 extends class_4538, class_1945, class_10225 {
    /** getServer: owning server */
    default net.minecraft.server.MinecraftServer method_8503() {
        throw new UnsupportedOperationException("stand-in");
    }
}
