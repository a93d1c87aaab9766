// Stand-in for block.enums.RailShape (Minecraft 1.21.11); just enough for the mod to compile and run here.
package net.minecraft;

public enum class_2768 implements class_3542 {
    field_12667, field_12666, field_12670, field_12668;
}
