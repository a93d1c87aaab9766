// Stand-in for ConcretePowderBlock (Minecraft 1.21.11); just enough for the mod to compile and run here.
package net.minecraft;

public class class_2292 extends class_2346 {
}
