// Stand-in for Minecraft's GhastEntity.
package net.minecraft;

public class class_1571 extends class_1308 {
    public class_1571(class_1937 world) {
        super(class_1299.GHAST, world);
    }
}
