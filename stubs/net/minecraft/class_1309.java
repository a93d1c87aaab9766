// Stand-in for entity.LivingEntity (Minecraft 1.21.11); just enough for the mod to compile and run here.
package net.minecraft;

public abstract class class_1309 extends class_1297 {
    /** getStackInHand: item in hand (never null; EMPTY) */
    public class_1799 method_5998(class_1268 arg0) {
        throw new UnsupportedOperationException("stand-in");
    }
    /** getMainHandStack: main-hand item */
    public class_1799 method_6047() {
        throw new UnsupportedOperationException("stand-in");
    }
    /** getEquippedStack: item in equipment slot */
    public class_1799 method_6118(class_1304 arg0) {
        throw new UnsupportedOperationException("stand-in");
    }
    /** getHealth: health */
    public float method_6032() {
        throw new UnsupportedOperationException("stand-in");
    }
    /** canPickUpLoot: loot pickup flag (metadata) */
    public boolean method_5936() {
        throw new UnsupportedOperationException("stand-in");
    }
    /** isBaby: baby flag (metadata) */
    public boolean method_6109() {
        throw new UnsupportedOperationException("stand-in");
    }
    /** onDeath: death hook (mixin HEAD) */
    public void method_6078(class_1282 arg0) {
        throw new UnsupportedOperationException("stand-in");
    }
    /** playEquipmentBreakEffects: item broke (mixin HEAD) */
    public void method_6045(class_1799 arg0) {
        throw new UnsupportedOperationException("stand-in");
    }
    /** tickMovement: 1.21 "aiStep"; mixin target on Ravager, SnowGolem */
    public void method_6007() {
        throw new UnsupportedOperationException("stand-in");
    }
}
