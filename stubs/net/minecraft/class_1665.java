// Stand-in for Minecraft's PersistentProjectileEntity (concrete here, as the arrow).
package net.minecraft;

public class class_1665 extends class_1676 {
    public class_1665(class_1937 world) {
        super(class_1299.ARROW, world);
    }

    public class_1665(class_1937 world, class_1297 owner) {
        super(class_1299.ARROW, world, owner);
    }
}
