// Stand-in for entity.EquipmentSlot (Minecraft 1.21.11); just enough for the mod to compile and run here.
package net.minecraft;

public enum class_1304 {
    field_6173, field_6171, field_6166, field_6172, field_6174, field_6169;
}
