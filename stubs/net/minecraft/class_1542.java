// Stand-in for Minecraft's ItemEntity: a dropped item stack lying in the world.
package net.minecraft;

public class class_1542 extends class_1297 implements class_8046, class_1299.DataReader {
    private class_1799 stack;
    private class_1297 owner;

    public class_1542(class_1937 world) {
        this(world, 0.0, 0.0, 0.0, class_1799.field_8037);
    }

    public class_1542(class_1937 world, double x, double y, double z, class_1799 stack) {
        super(class_1299.ITEM, world);
        setPosition(x, y, z);
        this.stack = stack;
    }

    public class_1799 method_6983() {
        return stack;
    }

    @Override
    public class_1297 method_24921() {
        return owner;
    }

    public void setOwner(class_1297 owner) {
        this.owner = owner;
    }

    /** Declared because mixins target it; the stand-in's players pick nothing up by touch. */
    @Override
    public void method_5694(class_1657 player) {
    }

    @Override
    public boolean method_5786(class_11372 view) {
        super.method_5786(view);
        class_1299.writeStack(view, "Item", stack);
        return true;
    }

    @Override
    public void readData(class_2487 nbt) {
        stack = class_1299.readStack(nbt, "Item");
    }
}
