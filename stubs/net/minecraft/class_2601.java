// Stand-in for DispenserBlockEntity (Minecraft 1.21.11); just enough for the mod to compile and run here.
package net.minecraft;

public class class_2601 extends class_2586 implements class_1263 {
}
