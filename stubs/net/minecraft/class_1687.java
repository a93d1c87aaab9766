// Stand-in for Minecraft's WitherSkullEntity.
package net.minecraft;

/**
 * No charged flag and no explosion on impact here, unlike the game's wither skull.
 */
public class class_1687 extends class_1676 {
    public class_1687(class_1937 world) {
        super(class_1299.WITHER_SKULL, world);
    }

    public class_1687(class_1937 world, class_1297 owner) {
        super(class_1299.WITHER_SKULL, world, owner);
    }
}
