// Stand-in for Minecraft's AllayEntity.
package net.minecraft;

public class class_7298 extends class_1314 {
    public class_7298(class_1937 world) {
        super(class_1299.ALLAY, world);
    }
}
