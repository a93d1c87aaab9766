// Stand-in for Minecraft's AbstractFireballEntity (concrete here, as the ghast's fireball).
package net.minecraft;

public class class_3855 extends class_1676 {
    public class_3855(class_1937 world) {
        super(class_1299.FIREBALL, world);
    }

    public class_3855(class_1937 world, class_1297 owner) {
        super(class_1299.FIREBALL, world, owner);
    }
}
