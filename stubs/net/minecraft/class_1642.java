// Stand-in for ZombieEntity (Minecraft 1.21.11); just enough for the mod to compile and run here.
package net.minecraft;

public class class_1642 extends class_1588 {
}
