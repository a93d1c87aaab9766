// Stand-in for PlayerInventory (Minecraft 1.21.11); just enough for the mod to compile and run here.
package net.minecraft;

public class class_1661 implements class_1263 {
}
