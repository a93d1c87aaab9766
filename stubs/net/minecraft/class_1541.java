// Stand-in for Minecraft's TntEntity: primed TNT that explodes when its fuse runs out.
package net.minecraft;

public class class_1541 extends class_1297 implements class_8046, class_1299.DataReader {
    private int fuse = 80;
    private class_1309 igniter;

    public class_1541(class_1937 world) {
        super(class_1299.TNT, world);
    }

    public class_1541(class_1937 world, double x, double y, double z, class_1309 igniter) {
        this(world);
        setPosition(x, y, z);
        this.igniter = igniter;
    }

    @Override
    public class_1297 method_24921() {
        return igniter;
    }

    public void setFuse(int fuse) {
        this.fuse = fuse;
    }

    /** Counts the fuse down one tick; at zero the TNT is gone and explodes with power 4. */
    @Override
    public void method_5773() {
        // Nothing moves it here, unlike Minecraft's TNT, which falls while lit.
        if (!method_5805() || --fuse > 0) {
            return;
        }
        method_5650(class_5529.DISCARDED);
        if (method_73183() instanceof class_3218 world) {
            new class_9892(world, this, method_23317(), method_23318() + 0.0625, method_23321(), 4.0F).method_61737();
        }
    }

    @Override
    public boolean method_5786(class_11372 view) {
        super.method_5786(view);
        view.putInt("fuse", fuse);
        return true;
    }

    @Override
    public void readData(class_2487 nbt) {
        fuse = nbt.method_10550("fuse").orElse(80);
    }
}
