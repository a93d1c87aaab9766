// Stand-in for entity.Entity (Minecraft 1.21.11); just enough for the mod to compile and run here.
package net.minecraft;

public abstract class class_1297 implements class_5568, class_1275, class_9015 {
    /** getType: entity type (registry value of Registries.ENTITY_TYPE) */
    public class_1299<?> method_5864() {
        throw new UnsupportedOperationException("stand-in");
    }
    /** getEntityWorld: 1.21.9+ world accessor (instanceof ServerWorld; isClient()) */
    public class_1937 method_73183() {
        throw new UnsupportedOperationException("stand-in");
    }
    /** getRegistryManager: registries (reflective save path) */
    public class_5455 method_56673() {
        throw new UnsupportedOperationException("stand-in");
    }
    /** isAlive: alive / not removed */
    public boolean method_5805() {
        throw new UnsupportedOperationException("stand-in");
    }
    /** getUuidAsString: UUID string (inspect-mode key) */
    public String method_5845() {
        throw new UnsupportedOperationException("stand-in");
    }
    /** squaredDistanceTo: squared distance to point */
    public double method_5649(double arg0, double arg1, double arg2) {
        throw new UnsupportedOperationException("stand-in");
    }
    /** isSneaking: sneaking */
    public boolean method_5715() {
        throw new UnsupportedOperationException("stand-in");
    }
    /** getHorizontalFacing: horizontal facing (hanging entity support side) */
    public class_2350 method_5735() {
        throw new UnsupportedOperationException("stand-in");
    }
    /** isCustomNameVisible: name tag visible */
    public boolean method_5807() {
        throw new UnsupportedOperationException("stand-in");
    }
    /** getX: x */
    public double method_23317() {
        throw new UnsupportedOperationException("stand-in");
    }
    /** getY: y */
    public double method_23318() {
        throw new UnsupportedOperationException("stand-in");
    }
    /** getZ: z */
    public double method_23321() {
        throw new UnsupportedOperationException("stand-in");
    }
    /** getYaw: yaw */
    public float method_36454() {
        throw new UnsupportedOperationException("stand-in");
    }
    /** getPitch: pitch */
    public float method_36455() {
        throw new UnsupportedOperationException("stand-in");
    }
    /** teleport: teleport (called with Set.of(); real param Set<PositionFlag>) */
    public boolean method_48105(class_3218 arg0, double arg1, double arg2, double arg3, java.util.Set<?> arg4, float arg5, float arg6, boolean arg7) {
        throw new UnsupportedOperationException("stand-in");
    }
    /** remove: removal (mixin HEAD inject) */
    public void method_5650(class_1297.class_5529 arg0) {
        throw new UnsupportedOperationException("stand-in");
    }
    /** tick: per-tick (mixin target on FallingBlockEntity, ServerPlayerEntity) */
    public void method_5773() {
        throw new UnsupportedOperationException("stand-in");
    }
    /** onPlayerCollision: player touch (mixin target on ItemEntity) */
    public void method_5694(class_1657 arg0) {
        throw new UnsupportedOperationException("stand-in");
    }
    /** onStruckByLightning: lightning hit (mixin target on Pig, Villager) */
    public void method_5800(class_3218 arg0, class_1538 arg1) {
        throw new UnsupportedOperationException("stand-in");
    }
    /** damage: server damage (mixin target on EndCrystal, ItemFrame, LivingEntity) */
    public boolean method_64397(class_3218 arg0, class_1282 arg1, float arg2) {
        throw new UnsupportedOperationException("stand-in");
    }
    /** saveSelfNbt: REFLECTION ONLY: 1.21.6+ descriptor (Lnet/minecraft/class_11372;)Z (saveSelfData(WriteView)); old (Lnet/minecraft/class_2487;)Z also tried */
    public boolean method_5786(class_11372 arg0) {
        throw new UnsupportedOperationException("stand-in");
    }
    /** clientDamage: not called; only the pre-1.21.11 mixin variants name `method_5643(Lnet/minecraft/class_1282;F)Z` by string (not applied on 1.21.11) */
    public boolean method_5643(class_1282 arg0) {
        throw new UnsupportedOperationException("stand-in");
    }

  public enum class_5529 {
        ;
        /** shouldDestroy: true for KILLED/DISCARDED */
        public boolean method_31486() {
            throw new UnsupportedOperationException("stand-in");
        }
    }
}
