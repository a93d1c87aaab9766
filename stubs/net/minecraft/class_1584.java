// Stand-in for Minecraft's RavagerEntity; mixins target its tickMovement.
package net.minecraft;

public class class_1584 extends class_1588 {
    public class_1584(class_1937 world) {
        super(class_1299.RAVAGER, world);
    }

    /**
     * Empty here; Minecraft's ravager moves and breaks leaves in this method.
     */
    @Override
    public void method_6007() {
    }
}
