// Stand-in for PathAwareEntity (Minecraft 1.21.11); just enough for the mod to compile and run here.
package net.minecraft;

public abstract class class_1314 extends class_1308 {
}
