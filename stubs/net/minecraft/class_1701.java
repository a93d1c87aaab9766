// Stand-in for TntMinecartEntity (Minecraft 1.21.11); just enough for the mod to compile and run here.
package net.minecraft;

public class class_1701 extends class_1297 {
}
