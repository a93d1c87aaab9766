// Stand-in for Minecraft's FoxEntity with its berry-eating goal.
package net.minecraft;

public class class_4019 extends class_1314 {
    public class_4019(class_1937 world) {
        super(class_1299.FOX, world);
    }

    /** EatBerriesGoal: declared because mixins target pickSweetBerries. */
    public static class class_4025 extends class_1352 {
        /**
         * Does nothing here; in Minecraft the fox picks the berries.
         */
        public void method_33587(class_2680 state) {
        }
    }
}
