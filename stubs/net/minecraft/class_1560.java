// Stand-in for Minecraft's EndermanEntity with its block place and pick-up goals.
package net.minecraft;

public class class_1560 extends class_1588 {
    public class_1560(class_1937 world) {
        super(class_1299.ENDERMAN, world);
    }

    /** PlaceBlockGoal: declared because mixins target its tick. */
    public static class class_1561 extends class_1352 {
        /**
         * Empty here; in Minecraft this tick places the carried block.
         */
        @Override
        public void method_6268() {
        }
    }

    /** PickUpBlockGoal: declared because mixins target its tick. */
    public static class class_1563 extends class_1352 {
        @Override
        public void method_6268() {
        }
    }
}
