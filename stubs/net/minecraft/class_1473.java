// Stand-in for Minecraft's SnowGolemEntity; mixins target its tickMovement.
package net.minecraft;

public class class_1473 extends class_1314 {
    public class_1473(class_1937 world) {
        super(class_1299.SNOW_GOLEM, world);
    }

    @Override
    public void method_6007() {
    }
}
