// Stand-in helper (no Minecraft counterpart): an inventory whose slots live in one list.
package net.minecraft;

public interface StandInInventory extends class_1263 {
    class_2371<class_1799> stacks();

    @Override
    default int method_5439() {
        return stacks().size();
    }

    @Override
    default class_1799 method_5438(int slot) {
        return stacks().get(slot);
    }

    @Override
    default void method_5447(int slot, class_1799 stack) {
        stacks().set(slot, stack);
    }
}
