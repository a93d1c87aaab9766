// Stand-in for CopperGolemEntity (Minecraft 1.21.11); just enough for the mod to compile and run here.
package net.minecraft;

public class class_11573 extends class_1314 {
}
