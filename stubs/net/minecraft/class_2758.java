// Stand-in for IntProperty (Minecraft 1.21.11); just enough for the mod to compile and run here.
package net.minecraft;

public final class class_2758 extends class_2769<Integer> {
}
