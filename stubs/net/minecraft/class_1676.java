// Stand-in for entity.projectile.ProjectileEntity (Minecraft 1.21.11); just enough for the mod to compile and run here.
package net.minecraft;

public abstract class class_1676 extends class_1297 implements class_8046 {
    /** onEntityHit: hit entity (mixin HEAD) */
    public void method_7454(class_3966 arg0) {
        throw new UnsupportedOperationException("stand-in");
    }
    /** spawnWithVelocity: spawn thrown projectile (mixin RETURN) */
    public static <T extends class_1676> T method_61549(class_1676.class_9876<T> arg0, class_3218 arg1, class_1799 arg2, class_1309 arg3, float arg4, float arg5, float arg6) {
        throw new UnsupportedOperationException("stand-in");
    }

  public interface class_9876<T extends class_1676> {
    }
}
