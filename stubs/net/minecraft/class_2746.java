// Stand-in for BooleanProperty (Minecraft 1.21.11); just enough for the mod to compile and run here.
package net.minecraft;

public final class class_2746 extends class_2769<Boolean> {
}
