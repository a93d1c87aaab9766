// Stand-in for DefaultedRegistry (Minecraft 1.21.11); just enough for the mod to compile and run here.
package net.minecraft;

public interface class_7922<T> extends class_2378<T> {
}
