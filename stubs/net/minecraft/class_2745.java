// Stand-in for block.enums.ChestType (Minecraft 1.21.11); just enough for the mod to compile and run here.
package net.minecraft;

public enum class_2745 implements class_3542 {
    field_12569, field_12574, field_12571;
}
