// Stand-in for Minecraft's SpawnReason: the mod looks up COMMAND by name when it loads entities.
package net.minecraft;

/**
 * Only COMMAND here; Minecraft's enum has many more reasons.
 */
public enum class_3730 {
    COMMAND;
}
