// Stand-in for Minecraft's WorldAccess.
package net.minecraft;

public interface class_1936 extends class_4538, class_1945, class_10225 {
    net.minecraft.server.MinecraftServer method_8503();
}
