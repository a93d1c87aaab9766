// Stand-in for block.BarrelBlock (Minecraft 1.21.11); just enough for the mod to compile and run here.
package net.minecraft;

public enum class_3708 implements class_3542 {
    field_17098, field_17099, field_17100, field_17101;
}
