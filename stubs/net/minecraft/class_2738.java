// Stand-in for block.enums.BlockFace (Minecraft 1.21.11); just enough for the mod to compile and run here.
package net.minecraft;

public enum class_2738 implements class_3542 {
    field_12475, field_12471, field_12473;
}
