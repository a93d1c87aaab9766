// Stand-in for block.enums.DoubleBlockHalf (Minecraft 1.21.11); just enough for the mod to compile and run here.
package net.minecraft;

public enum class_2756 implements class_3542 {
    field_12609, field_12607;
}
