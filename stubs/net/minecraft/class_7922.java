// Stand-in for Minecraft's DefaultedRegistry: a registry of the game's built-in values.
package net.minecraft;

public interface class_7922<T> extends class_2378<T> {
}
