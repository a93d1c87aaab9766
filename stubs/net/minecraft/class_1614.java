// Stand-in for Minecraft's SilverfishEntity with its infest and call-for-help goals.
package net.minecraft;

public class class_1614 extends class_1588 {
    public class_1614(class_1937 world) {
        super(class_1299.SILVERFISH, world);
    }

    /** WanderAndInfestGoal: declared because mixins target its start. */
    public static class class_1615 extends class_1352 {
        /**
         * Empty here; in Minecraft start turns a stone block into an infested one.
         */
        @Override
        public void method_6269() {
        }
    }

    /** CallForHelpGoal: declared because mixins target its tick. */
    public static class class_1616 extends class_1352 {
        @Override
        public void method_6268() {
        }
    }
}
