// Stand-in for component.type.EquippableComponent (Minecraft 1.21.11); just enough for the mod to compile and run here.
package net.minecraft;

public record class_10192(class_1304 comp_3174) {
}
