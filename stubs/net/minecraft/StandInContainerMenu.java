// Stand-in menu (no single Minecraft counterpart): a container's slots followed by the player's 36 main slots.
package net.minecraft;

public class StandInContainerMenu extends class_1703 {
    public StandInContainerMenu(int syncId, class_1661 playerInventory, class_1263 container) {
        super(syncId);
        for (int slot = 0; slot < container.method_5439(); slot++) {
            addSlot(new class_1735(container, slot, 0, 0));
        }
        for (int slot = 0; slot < 36; slot++) {
            addSlot(new class_1735(playerInventory, slot, 0, 0));
        }
    }
}
