// Stand-in for Minecraft's ArmorStandEntity: a living stand whose save keeps its equipment.
package net.minecraft;

public class class_1531 extends class_1309 implements class_1299.DataReader {
    public class_1531(class_1937 world) {
        super(class_1299.ARMOR_STAND, world);
    }

    public class_1531(class_1937 world, double x, double y, double z) {
        this(world);
        setPosition(x, y, z);
    }

    @Override
    public boolean method_5786(class_11372 view) {
        super.method_5786(view);
        // Only equipment is saved; the game also saves pose, size, arms, base plate, marker and
        // disabled slots.
        class_1299.writeEquipment(this, view);
        return true;
    }

    @Override
    public void readData(class_2487 nbt) {
        class_1299.readEquipment(this, nbt);
    }
}
