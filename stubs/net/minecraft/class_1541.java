// Stand-in for TntEntity (Minecraft 1.21.11); just enough for the mod to compile and run here.
package net.minecraft;

public class class_1541 extends class_1297 implements class_8046 {
}
