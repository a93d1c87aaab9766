// Stand-in for Minecraft's NbtElement: a value in an NBT tree; toString() gives SNBT text.
package net.minecraft;

public interface class_2520 {
}
