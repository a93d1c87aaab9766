// Stand-in for Minecraft's Enchantment: an enchantment registry value (stack levels are keyed by its registry id).
package net.minecraft;

public record class_1887() {
}
