// Stand-in for screen.slot.Slot (Minecraft 1.21.11); just enough for the mod to compile and run here.
package net.minecraft;

public class class_1735 {
    /** inventory: backing inventory (identity compare with player inventory) */
    public class_1263 field_7871;
    /** getStack: stack in slot */
    public class_1799 method_7677() {
        throw new UnsupportedOperationException("stand-in");
    }
    /** disablesDynamicDisplay: "fake"/display-only slot (skipped) */
    public boolean method_55059() {
        throw new UnsupportedOperationException("stand-in");
    }
    /** onTakeItem: take result (mixin HEAD on result slots) */
    public void method_7667(class_1657 arg0, class_1799 arg1) {
        throw new UnsupportedOperationException("stand-in");
    }
    /** onCrafted: quick-craft amount (mixin HEAD) */
    public void method_7678(class_1799 arg0, int arg1) {
        throw new UnsupportedOperationException("stand-in");
    }
}
