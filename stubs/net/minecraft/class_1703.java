// Stand-in for Minecraft's ScreenHandler: an open menu, a list of slots over one or more inventories.
package net.minecraft;

public abstract class class_1703 {
    public class_2371<class_1735> field_7761 = class_2371.method_10211();
    public int field_7763;

    protected class_1703(int syncId) {
        this.field_7763 = syncId;
    }

    protected class_1735 addSlot(class_1735 slot) {
        field_7761.add(slot);
        return slot;
    }

    /** onSlotClick: only shift-clicks (QUICK_MOVE) move items in the stand-in menus. */
    public void method_7593(int slotId, int button, class_1713 actionType, class_1657 player) {
        if (actionType == class_1713.field_7794 && slotId >= 0 && slotId < field_7761.size()) {
            quickMove(slotId);
        }
    }

    /** onButtonClick: menus without buttons ignore it. */
    public boolean method_7604(class_1657 player, int id) {
        return false;
    }

    /**
     * Moves what fits of the slot's stack into the first other inventory of the menu (only the
     * hotbar and main slots of a player inventory).
     */
    protected void quickMove(int slotId) {
        class_1735 from = field_7761.get(slotId);
        for (class_1735 slot : field_7761) {
            if (slot.field_7871 != from.field_7871) {
                class_1263 target = slot.field_7871;
                int end = target instanceof class_1661 ? 36 : target.method_5439();
                from.setStack(insert(target, 0, end, from.method_7677()));
                return;
            }
        }
    }

    /**
     * Puts the stack into slots start..end-1 of the inventory, topping up equal stacks before
     * using empty slots; returns what did not fit. The given stack is not changed.
     */
    static class_1799 insert(class_1263 inventory, int start, int end, class_1799 stack) {
        class_1799 rest = stack.method_7972();
        for (int pass = 0; pass < 2 && !rest.method_7960(); pass++) {
            for (int slot = start; slot < end && !rest.method_7960(); slot++) {
                class_1799 present = inventory.method_5438(slot);
                int room = rest.method_7914() - present.method_7947();
                if (pass == 0 && !present.method_7960() && room > 0 && class_1799.method_31577(present, rest)) {
                    int moved = Math.min(room, rest.method_7947());
                    inventory.method_5447(slot, present.method_46651(present.method_7947() + moved));
                    rest = rest.method_46651(rest.method_7947() - moved);
                } else if (pass == 1 && present.method_7960()) {
                    int moved = Math.min(rest.method_7914(), rest.method_7947());
                    inventory.method_5447(slot, rest.method_46651(moved));
                    rest = rest.method_46651(rest.method_7947() - moved);
                }
            }
        }
        return rest;
    }
}
