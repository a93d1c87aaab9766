// Stand-in for block.enums.BedPart (Minecraft 1.21.11); just enough for the mod to compile and run here.
package net.minecraft;

public enum class_2742 implements class_3542 {
    field_12560, field_12557;
}
