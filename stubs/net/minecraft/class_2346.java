// Stand-in for FallingBlock (Minecraft 1.21.11); just enough for the mod to compile and run here.
package net.minecraft;

public abstract class class_2346 extends class_2248 implements class_5688 {
}
