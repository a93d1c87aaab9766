// Stand-in for Minecraft's AbstractDecorationEntity: an entity hung on the block behind it, facing away from it.
package net.minecraft;

public abstract class class_1530 extends class_1297 implements class_1299.DataReader {
    private class_2350 facing = class_2350.field_11035;

    protected class_1530(class_1299<?> type, class_1937 world) {
        super(type, world);
    }

    /** Hangs in the block at pos, against the side of it that lies opposite the facing. */
    protected class_1530(class_1299<?> type, class_1937 world, class_2338 pos, class_2350 facing) {
        super(type, world);
        setPosition(pos.method_10263() + 0.5 - facing.dx * 0.46875, pos.method_10264() + 0.5 - facing.dy * 0.46875,
                pos.method_10260() + 0.5 - facing.dz * 0.46875);
        setFacing(facing);
    }

    private void setFacing(class_2350 facing) {
        this.facing = facing;
        float yaw = switch (facing) {
            case field_11039 -> 90.0F;
            case field_11043 -> 180.0F;
            case field_11034 -> 270.0F;
            default -> 0.0F;
        };
        setRotation(yaw, -90 * facing.dy);
    }

    /** A hanging entity faces the way it was hung, whatever its yaw says. */
    @Override
    public class_2350 method_5735() {
        return facing;
    }

    /** Whether breaking the entity drops items: not when a creative player did it. */
    static boolean drops(class_1282 source) {
        // Minecraft also withholds drops when the doEntityDrops rule is off; this stub ignores
        // that rule.
        return !(source.method_5529() instanceof class_1657 player && player.method_68878());
    }

    void drop(class_3218 world, class_1799 stack) {
        if (!stack.method_7960()) {
            world.method_8649(new class_1542(world, method_23317(), method_23318(), method_23321(), stack.method_7972()));
        }
    }

    @Override
    public boolean method_5786(class_11372 view) {
        super.method_5786(view);
        view.putInt("Facing", facing.ordinal());
        return true;
    }

    @Override
    public void readData(class_2487 nbt) {
        nbt.method_10550("Facing").filter(id -> id >= 0 && id < 6).ifPresent(id -> setFacing(class_2350.values()[id]));
    }
}
