// Stand-in for Minecraft's Slot: a menu slot showing one slot of an inventory.
package net.minecraft;

public class class_1735 {
    public class_1263 field_7871;
    private final int index;

    public class_1735(class_1263 inventory, int index, int x, int y) {
        this.field_7871 = inventory;
        this.index = index;
    }

    public class_1799 method_7677() {
        return field_7871.method_5438(index);
    }

    public void setStack(class_1799 stack) {
        field_7871.method_5447(index, stack);
    }

    public boolean method_55059() {
        return false;
    }

    /**
     * Empty here; the game's slot marks its inventory dirty when an item is taken.
     */
    public void method_7667(class_1657 player, class_1799 stack) {
    }

    public void method_7678(class_1799 stack, int amount) {
    }
}
