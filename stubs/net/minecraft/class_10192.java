// Stand-in for Minecraft's EquippableComponent: the equipment slot an item is worn in.
package net.minecraft;

/**
 * Only the slot is kept. The game's equippable component also holds its sound, model and other
 * fields.
 */
public record class_10192(class_1304 comp_3174) {
}
