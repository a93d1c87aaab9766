// Stand-in for Minecraft's EndCrystalEntity: an end crystal that explodes when hit.
package net.minecraft;

public class class_1511 extends class_1297 implements class_1299.DataReader {
    private boolean showBottom = true;

    public class_1511(class_1937 world) {
        super(class_1299.END_CRYSTAL, world);
    }

    public class_1511(class_1937 world, double x, double y, double z) {
        this(world);
        setPosition(x, y, z);
    }

    public boolean method_6836() {
        return showBottom;
    }

    public void setShowBottom(boolean showBottom) {
        this.showBottom = showBottom;
    }

    /** Any hit destroys the crystal; unless an explosion destroyed it, it explodes in turn. */
    @Override
    public boolean method_64397(class_3218 world, class_1282 source, float amount) {
        // Unlike the game, nothing here is immune: the game ignores hits whose attacker is the
        // ender dragon, while here every hit on a live crystal destroys it.
        if (!method_5805()) {
            return false;
        }
        method_5650(class_5529.KILLED);
        if (!source.isExplosion()) {
            new class_9892(world, this, method_23317(), method_23318(), method_23321(), 6.0F).method_61737();
        }
        return true;
    }

    @Override
    public boolean method_5786(class_11372 view) {
        super.method_5786(view);
        view.putBoolean("ShowBottom", showBottom);
        return true;
    }

    @Override
    public void readData(class_2487 nbt) {
        showBottom = nbt.method_10577("ShowBottom").orElse(true);
    }
}
