// Stand-in for Minecraft's PotionEntity (concrete here, as the splash potion).
package net.minecraft;

public class class_1686 extends class_1676 {
    public class_1686(class_1937 world) {
        super(class_1299.SPLASH_POTION, world);
    }

    public class_1686(class_1937 world, class_1297 owner) {
        super(class_1299.SPLASH_POTION, world, owner);
    }
}
