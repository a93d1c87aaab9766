// Stand-in for Minecraft's PaintingEntity: a painting hung on a wall.
package net.minecraft;

public class class_1534 extends class_1530 {
    public class_1534(class_1937 world) {
        super(class_1299.PAINTING, world);
    }

    public class_1534(class_1937 world, class_2338 pos, class_2350 facing) {
        super(class_1299.PAINTING, world, pos, facing);
    }

    /** Any hit breaks a painting off, dropping the painting item. */
    @Override
    public boolean method_64397(class_3218 world, class_1282 source, float amount) {
        if (!method_5805()) {
            return false;
        }
        method_5650(class_5529.KILLED);
        if (drops(source)) {
            drop(world, new class_1799(class_1802.field_8892, 1));
        }
        return true;
    }
}
