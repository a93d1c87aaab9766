// Stand-in for Minecraft's LightningEntity: a lightning bolt (passed to onStruckByLightning).
package net.minecraft;

public class class_1538 extends class_1297 {
    public class_1538(class_1937 world) {
        super(class_1299.LIGHTNING_BOLT, world);
    }
}
