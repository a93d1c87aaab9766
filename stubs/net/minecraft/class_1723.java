// Stand-in for Minecraft's PlayerScreenHandler: the player's own menu, one slot per inventory slot (sync id 0).
package net.minecraft;

public class class_1723 extends class_1703 {
    public class_1723(class_1661 inventory) {
        super(0);
        // Minecraft's player menu also has crafting slots and a different slot order; this one
        // just mirrors the inventory.
        for (int slot = 0; slot < inventory.method_5439(); slot++) {
            addSlot(new class_1735(inventory, slot, 0, 0));
        }
    }
}
