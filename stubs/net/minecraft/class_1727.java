// Stand-in for screen.slot.TradeOutputSlot (Minecraft 1.21.11); just enough for the mod to compile and run here.
package net.minecraft;

public class class_1727 extends class_1735 {
    /** merchantInventory: @Shadow final */
    public class_1725 field_7860;
    /** amount: @Shadow */
    public int field_7859;
}
