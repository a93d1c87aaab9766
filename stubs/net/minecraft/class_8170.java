// Stand-in for Minecraft's BrushableBlock: suspicious sand/gravel (instanceof).
package net.minecraft;

public class class_8170 extends class_2248 {
}
