// Stand-in for AbstractDecorationEntity (Minecraft 1.21.11); just enough for the mod to compile and run here.
package net.minecraft;

public abstract class class_1530 extends class_1297 {
}
