// Stand-in for Minecraft's LecternScreenHandler: the book on a lectern; button 3 takes it.
package net.minecraft;

public class class_3916 extends class_1703 {
    private final class_1263 inventory;

    /** The inventory is the lectern's one-slot book inventory. */
    public class_3916(int syncId, class_1263 inventory) {
        super(syncId);
        this.inventory = inventory;
        addSlot(new class_1735(inventory, 0, 0, 0));
    }

    @Override
    public boolean method_7604(class_1657 player, int id) {
        if (id != 3) {
            return false;
        }
        // Minecraft also checks build permission and drops a book that does not fit.
        player.method_31548().insertStack(inventory.removeStack(0, 1));
        return true;
    }

    public class_1799 method_17418() {
        return inventory.method_5438(0);
    }
}
