// Stand-in for AllayEntity (Minecraft 1.21.11); just enough for the mod to compile and run here.
package net.minecraft;

public class class_7298 extends class_1314 {
}
