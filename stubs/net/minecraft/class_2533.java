// Stand-in for Minecraft's TrapdoorBlock: instanceof only.
package net.minecraft;

public class class_2533 extends class_2248 {
}
