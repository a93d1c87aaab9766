// Stand-in for Minecraft's TradeOutputSlot: the result slot of a villager trade menu.
package net.minecraft;

public class class_1727 extends class_1735 {
    public class_1725 field_7860;
    public int field_7859;

    public class_1727(class_1725 merchantInventory, int index, int x, int y) {
        super(merchantInventory, index, x, y);
        this.field_7860 = merchantInventory;
    }

    @Override
    public void method_7667(class_1657 arg0, class_1799 arg1) {
        // Only the empty base call; Minecraft completes the trade here.
        super.method_7667(arg0, arg1);
    }

    @Override
    public void method_7678(class_1799 arg0, int arg1) {
        super.method_7678(arg0, arg1);
    }
}
