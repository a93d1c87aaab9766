// Stand-in for Packet (Minecraft 1.21.11); just enough for the mod to compile and run here.
package net.minecraft;

public interface class_2596<T> {
}
