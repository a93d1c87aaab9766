// Stand-in for EnumProperty (Minecraft 1.21.11); just enough for the mod to compile and run here.
package net.minecraft;

public class class_2754<T extends Enum<T> & class_3542> extends class_2769<T> {
}
