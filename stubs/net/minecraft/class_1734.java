// Stand-in for screen.slot.CraftingResultSlot (Minecraft 1.21.11); just enough for the mod to compile and run here.
package net.minecraft;

public class class_1734 extends class_1735 {
    /** input: @Shadow final: crafting grid */
    public class_8566 field_7870;
    /** amount: @Shadow: crafted amount */
    public int field_7869;
}
