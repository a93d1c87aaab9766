// Stand-in for BlockState (Minecraft 1.21.11); just enough for the mod to compile and run here.
package net.minecraft;

public final class class_2680 extends class_4970.class_4971 {
}
