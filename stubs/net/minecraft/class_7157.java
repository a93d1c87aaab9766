// Stand-in for Minecraft's CommandRegistryAccess: Fabric callback param (unused).
package net.minecraft;

public interface class_7157 {
}
