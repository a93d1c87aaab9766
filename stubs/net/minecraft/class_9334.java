// Stand-in for Minecraft's DataComponentTypes: the component types the mod reads.
package net.minecraft;

public class class_9334 {
    /** EQUIPPABLE: the slot armour-like items go in; items get it through Item.equippable(slot). */
    public static final class_9331<class_10192> field_54196 = new class_9331<>() {
    };
}
