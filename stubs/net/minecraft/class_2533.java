// Stand-in for TrapdoorBlock (Minecraft 1.21.11); just enough for the mod to compile and run here.
package net.minecraft;

public class class_2533 extends class_2248 {
}
