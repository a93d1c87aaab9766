// Stand-in for Minecraft's ExplosionImpl (ServerExplosion): clears a sphere of blocks and hurts nearby entities.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_9892 implements class_1927 {
    private final class_3218 world;
    private final class_1297 entity;
    private final double x;
    private final double y;
    private final double z;
    private final float power;

    public class_9892(class_3218 world, class_1297 entity, double x, double y, double z, float power) {
        this.world = world;
        this.entity = entity;
        this.x = x;
        this.y = y;
        this.z = z;
        this.power = power;
    }

    @Override
    public class_1297 method_46406() {
        return entity;
    }

    @Override
    public class_243 method_55109() {
        return new class_243(x, y, z);
    }

    @Override
    public class_3218 method_64504() {
        return world;
    }

    /**
     * explode: without blast resistance every solid block within the power's radius goes (fluids stay),
     * entities within twice that radius take the game's distance-scaled damage; returns the block count.
     */
    public int method_61737() {
        List<class_2338> positions = new ArrayList<>();
        int reach = (int) Math.ceil(power);
        class_2338 center = class_2338.method_49637(x, y, z);
        for (class_2338 pos : class_2338.method_10097(center.method_10069(-reach, -reach, -reach), center.method_10069(reach, reach, reach))) {
            class_2680 state = world.method_8320(pos);
            double dx = pos.method_10263() + 0.5 - x;
            double dy = pos.method_10264() + 0.5 - y;
            double dz = pos.method_10260() + 0.5 - z;
            if (dx * dx + dy * dy + dz * dz <= power * power && !state.method_26215() && state.method_26227().method_15769()) {
                positions.add(pos);
            }
        }
        double range = power * 2.0;
        class_1282 source = class_1282.explosion(entity, causingEntity());
        for (class_1297 target : world.method_27909()) {
            // No exposure factor or knockback here, unlike the game, so blocks in between never
            // shield an entity.
            double impact = 1.0 - Math.sqrt(target.method_5649(x, y, z)) / range;
            if (target != entity && target.method_5805() && impact >= 0.0) {
                target.method_64397(world, source, (float) ((impact * impact + impact) / 2.0 * 7.0 * range + 1.0));
            }
        }
        method_61732(positions);
        return positions.size();
    }

    /** The entity to blame: TNT's igniter, a projectile's owner, or a living source itself. */
    private class_1297 causingEntity() {
        if (entity instanceof class_1541 || entity instanceof class_1676) {
            return ((class_8046) entity).method_24921();
        }
        return entity instanceof class_1309 ? entity : null;
    }

    /** destroyBlocks */
    public void method_61732(List<class_2338> positions) {
        for (class_2338 pos : positions) {
            // No drops or block-specific break effects here, unlike the game's explosion.
            world.method_8652(pos, class_2246.AIR.method_9564(), 3);
        }
    }
}
