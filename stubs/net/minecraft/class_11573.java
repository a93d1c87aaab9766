// Stand-in for Minecraft's CopperGolemEntity (1.21.9+).
package net.minecraft;

/**
 * Unlike the game's class, the constructor takes only the world and fixes the entity type itself.
 */
public class class_11573 extends class_1314 {
    public class_11573(class_1937 world) {
        super(class_1299.COPPER_GOLEM, world);
    }
}
