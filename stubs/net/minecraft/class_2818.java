// Stand-in for WorldChunk (Minecraft 1.21.11); just enough for the mod to compile and run here.
package net.minecraft;

public class class_2818 extends class_2791 {
}
