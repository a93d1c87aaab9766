// Stand-in for Minecraft's Inventory: numbered slots holding item stacks.
package net.minecraft;

public interface class_1263 {
    /** size */
    int method_5439();

    /** getStack: the stack in the slot (the empty stack when none) */
    class_1799 method_5438(int slot);

    void method_5447(int slot, class_1799 stack);

    /** Takes up to amount items out of the slot and returns them. */
    default class_1799 removeStack(int slot, int amount) {
        class_1799 stack = method_5438(slot);
        if (stack.method_7960() || amount <= 0) {
            return class_1799.field_8037;
        }
        class_1799 taken = stack.method_46651(Math.min(amount, stack.method_7947()));
        class_1799 rest = stack.method_46651(stack.method_7947() - taken.method_7947());
        // The slot gets a new copy of the rest. The game's split shrinks the stack already in the
        // slot instead.
        method_5447(slot, rest);
        return taken;
    }
}
