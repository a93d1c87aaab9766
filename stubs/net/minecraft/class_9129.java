// Stand-in for RegistryByteBuf (Minecraft 1.21.11); just enough for the mod to compile and run here.
package net.minecraft;

public class class_9129 extends class_2540 {
}
