// Stand-in for Minecraft's Entity: type, world, UUID, position, rotation, name and removal.
package net.minecraft;

import java.util.Set;
import java.util.UUID;

public abstract class class_1297 implements class_5568, class_1275, class_9015 {
    private final class_1299<?> type;
    private class_1937 world;
    private UUID uuid = UUID.randomUUID();
    private double x;
    private double y;
    private double z;
    private float yaw;
    private float pitch;
    private boolean sneaking;
    private class_2561 customName;
    private boolean customNameVisible;
    private class_5529 removalReason;

    protected class_1297(class_1299<?> type, class_1937 world) {
        this.type = type;
        this.world = world;
    }

    public void setWorld(class_1937 world) {
        this.world = world;
    }

    public void setPosition(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void setRotation(float yaw, float pitch) {
        this.yaw = yaw;
        this.pitch = pitch;
    }

    public void setUuid(UUID uuid) {
        this.uuid = uuid;
    }

    public void setSneaking(boolean sneaking) {
        this.sneaking = sneaking;
    }

    public void setCustomName(class_2561 name, boolean visible) {
        this.customName = name;
        this.customNameVisible = visible;
    }

    public class_1299<?> method_5864() {
        return type;
    }

    public class_1937 method_73183() {
        return world;
    }

    public class_5455 method_56673() {
        return world.method_30349();
    }

    public boolean method_5805() {
        return removalReason == null;
    }

    @Override
    public UUID method_5667() {
        return uuid;
    }

    public String method_5845() {
        return uuid.toString();
    }

    @Override
    public class_2338 method_24515() {
        return class_2338.method_49637(x, y, z);
    }

    public double method_5649(double px, double py, double pz) {
        double dx = x - px;
        double dy = y - py;
        double dz = z - pz;
        return dx * dx + dy * dy + dz * dz;
    }

    public boolean method_5715() {
        return sneaking;
    }

    /** The horizontal direction the entity looks towards, from its yaw (0 = south). */
    public class_2350 method_5735() {
        int quarter = Math.floorMod(Math.round(yaw / 90.0F), 4);
        return new class_2350[] { class_2350.field_11035, class_2350.field_11039, class_2350.field_11043, class_2350.field_11034 }[quarter];
    }

    public boolean method_5807() {
        return customNameVisible;
    }

    public double method_23317() {
        return x;
    }

    public double method_23318() {
        return y;
    }

    public double method_23321() {
        return z;
    }

    public float method_36454() {
        return yaw;
    }

    public float method_36455() {
        return pitch;
    }

    /**
     * The game moves an entity to another world by making a copy there and removing this one; here
     * the same instance moves, and true is always returned.
     */
    public boolean method_48105(class_3218 target, double x, double y, double z, Set<?> flags, float yaw, float pitch, boolean resetCamera) {
        if (target != world) {
            if (world != null) {
                world.removeEntity(this);
            }
            target.method_8649(this);
        }
        setPosition(x, y, z);
        setRotation(yaw, pitch);
        return true;
    }

    @Override
    public class_2561 method_5477() {
        // Without a custom name the game gives the type's translatable name; here it is a literal
        // of the id's path, or "entity" for an unregistered type.
        return customName != null ? customName : class_2561.method_43470(typeName());
    }

    @Override
    public class_2561 method_5797() {
        return customName;
    }

    @Override
    public String method_5820() {
        return method_5477().getString();
    }

    private String typeName() {
        class_2960 id = class_7923.field_41177.method_10221(type);
        return id == null ? "entity" : id.method_12832();
    }

    public void method_5650(class_5529 reason) {
        if (removalReason == null) {
            removalReason = reason;
            if (world != null) {
                world.removeEntity(this);
            }
        }
    }

    public void method_5773() {
    }

    public void method_5694(class_1657 player) {
    }

    public void method_5800(class_3218 world, class_1538 lightning) {
    }

    /** Plain entities ignore damage; living ones and decorations override this. */
    public boolean method_64397(class_3218 world, class_1282 source, float amount) {
        return false;
    }

    /** Writes the entity's data the way the game's save does: id, UUID, position, rotation, name. */
    public boolean method_5786(class_11372 view) {
        view.putString("id", String.valueOf(class_7923.field_41177.method_10221(type)));
        view.putString("UUID", uuid.toString());
        view.putDouble("x", x);
        view.putDouble("y", y);
        view.putDouble("z", z);
        view.putFloat("yaw", yaw);
        view.putFloat("pitch", pitch);
        if (customName != null) {
            view.putString("CustomName", customName.getString());
            view.putBoolean("CustomNameVisible", customNameVisible);
        }
        return true;
    }

    public boolean method_5643(class_1282 source) {
        return false;
    }

    public enum class_5529 {
        KILLED(true),
        DISCARDED(true),
        UNLOADED_TO_CHUNK(false),
        CHANGED_DIMENSION(false);

        private final boolean destroy;

        class_5529(boolean destroy) {
            this.destroy = destroy;
        }

        public boolean method_31486() {
            return destroy;
        }
    }
}
