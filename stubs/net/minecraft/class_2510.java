// Stand-in for Minecraft's StairsBlock: instanceof only.
package net.minecraft;

public class class_2510 extends class_2248 {
}
