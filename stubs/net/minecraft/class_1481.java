// Stand-in for Minecraft's TurtleEntity with its egg-laying goal.
package net.minecraft;

public class class_1481 extends class_1314 {
    public class_1481(class_1937 world) {
        super(class_1299.TURTLE, world);
    }

    /** LayEggGoal: declared because mixins target its tick. */
    public static class class_1485 extends class_1352 {
        /**
         * Empty here; in Minecraft this tick makes the turtle lay eggs.
         */
        @Override
        public void method_6268() {
        }
    }
}
