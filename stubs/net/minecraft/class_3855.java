// Stand-in for AbstractFireballEntity (Minecraft 1.21.11); just enough for the mod to compile and run here.
package net.minecraft;

public abstract class class_3855 extends class_1676 {
}
