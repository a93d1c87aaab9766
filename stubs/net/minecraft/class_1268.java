// Stand-in for util.Hand (Minecraft 1.21.11); just enough for the mod to compile and run here.
package net.minecraft;

public enum class_1268 {
    field_5808, field_5810;
}
