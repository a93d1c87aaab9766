// Stand-in for Minecraft's PlayerInventory: 41 slots (0-8 hotbar, 9-35 main, 36-39 feet/legs/chest/head, 40 off hand).
package net.minecraft;

public class class_1661 implements StandInInventory {
    private final class_2371<class_1799> stacks = class_2371.method_10213(41, class_1799.field_8037);

    /** The owning player; nothing here needs it. */
    public class_1661(class_1657 player) {
    }

    @Override
    public class_2371<class_1799> stacks() {
        return stacks;
    }

    /**
     * Adds the stack to the hotbar and main slots, filling matching stacks first. The given stack
     * keeps what did not fit; true when everything fit.
     */
    public boolean insertStack(class_1799 stack) {
        // Minecraft also tops up the held and off-hand slots first; this stub starts at slot 0 and
        // never uses slot 40.
        class_1799 rest = class_1703.insert(this, 0, 36, stack);
        stack.method_7939(rest.method_7947());
        return rest.method_7960();
    }
}
