// Stand-in for Minecraft's ProjectileEntity: a projectile with the entity that shot or threw it.
package net.minecraft;

public abstract class class_1676 extends class_1297 implements class_8046 {
    private class_1297 owner;

    protected class_1676(class_1299<?> type, class_1937 world) {
        super(type, world);
    }

    /** Starts where the owner is, as a shot or thrown projectile does. */
    protected class_1676(class_1299<?> type, class_1937 world, class_1297 owner) {
        this(type, world);
        this.owner = owner;
        if (owner != null) {
            setPosition(owner.method_23317(), owner.method_23318(), owner.method_23321());
        }
    }

    @Override
    public class_1297 method_24921() {
        return owner;
    }

    /** onEntityHit: a plain projectile does nothing to what it hits. */
    public void method_7454(class_3966 hit) {
    }

    /** spawnWithVelocity: the stand-in does not move projectiles, so only creation and spawning are kept. */
    public static <T extends class_1676> T method_61549(class_9876<T> creator, class_3218 world, class_1799 stack, class_1309 shooter, float roll, float power, float divergence) {
        T projectile = creator.create(world, shooter, stack);
        world.method_8649(projectile);
        return projectile;
    }

    /** ProjectileCreator: builds the projectile a shooter fires from a stack. */
    public interface class_9876<T extends class_1676> {
        T create(class_3218 world, class_1309 shooter, class_1799 stack);
    }
}
