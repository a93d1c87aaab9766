// Stand-in for Minecraft's StepAndDestroyBlockGoal (RemoveBlockGoal): a mob's goal of breaking a block it reaches.
package net.minecraft;

public class class_1382 extends class_1352 {
    private final class_1308 field_6589;

    public class_1382(class_1308 mob) {
        this.field_6589 = mob;
    }

    /** Declared because mixins target it; no block is sought here. */
    @Override
    public void method_6268() {
    }
}
