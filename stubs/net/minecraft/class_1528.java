// Stand-in for Minecraft's WitherEntity; mixins target its mobTick.
package net.minecraft;

public class class_1528 extends class_1588 {
    public class_1528(class_1937 world) {
        super(class_1299.WITHER, world);
    }

    /**
     * Empty here; Minecraft's wither breaks blocks and heals in this method.
     */
    @Override
    public void method_5958(class_3218 world) {
    }
}
