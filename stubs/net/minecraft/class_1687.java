// Stand-in for WitherSkullEntity (Minecraft 1.21.11); just enough for the mod to compile and run here.
package net.minecraft;

public class class_1687 extends class_1676 {
}
