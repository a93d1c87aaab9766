// Stand-in for Minecraft's TntMinecartEntity.
package net.minecraft;

public class class_1701 extends class_1297 {
    public class_1701(class_1937 world) {
        super(class_1299.TNT_MINECART, world);
    }
}
