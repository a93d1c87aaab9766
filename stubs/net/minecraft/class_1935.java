// Stand-in for ItemConvertible (Minecraft 1.21.11); just enough for the mod to compile and run here.
package net.minecraft;

public interface class_1935 {
}
