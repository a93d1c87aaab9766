// Stand-in for PermissionLevel (Minecraft 1.21.11); just enough for the mod to compile and run here.
package net.minecraft;

public enum class_12094 {
    field_63198;
}
