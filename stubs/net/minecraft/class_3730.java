// Stand-in for entity.SpawnReason (Minecraft 1.21.11); just enough for the mod to compile and run here.
package net.minecraft;

public enum class_3730 {
    COMMAND;
}
