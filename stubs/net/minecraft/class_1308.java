// Stand-in for Minecraft's MobEntity: a living entity whose save keeps its equipment.
package net.minecraft;

public abstract class class_1308 extends class_1309 implements class_1299.DataReader {
    protected class_1308(class_1299<?> type, class_1937 world) {
        super(type, world);
    }

    /** mobTick: the stand-in's mobs have no AI to run. */
    public void method_5958(class_3218 world) {
    }

    @Override
    public boolean method_5786(class_11372 view) {
        super.method_5786(view);
        class_1299.writeEquipment(this, view);
        return true;
    }

    @Override
    public void readData(class_2487 nbt) {
        class_1299.readEquipment(this, nbt);
    }
}
