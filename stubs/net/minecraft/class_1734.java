// Stand-in for Minecraft's CraftingResultSlot: the result slot of a crafting grid.
package net.minecraft;

public class class_1734 extends class_1735 {
    public class_8566 field_7870;
    public int field_7869;

    public class_1734(class_8566 input, class_1263 inventory, int index, int x, int y) {
        super(inventory, index, x, y);
        this.field_7870 = input;
    }

    @Override
    public void method_7667(class_1657 arg0, class_1799 arg1) {
        // Unlike the game, taking the result does not consume the crafting inputs here.
        super.method_7667(arg0, arg1);
    }

    @Override
    public void method_7678(class_1799 arg0, int arg1) {
        super.method_7678(arg0, arg1);
    }
}
