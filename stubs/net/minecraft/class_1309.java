// Stand-in for Minecraft's LivingEntity: equipment, health and death.
package net.minecraft;

import java.util.EnumMap;
import java.util.Map;

public abstract class class_1309 extends class_1297 {
    private final Map<class_1304, class_1799> equipment = new EnumMap<>(class_1304.class);
    /**
     * The game starts health at the max-health attribute; here it is always 20.
     */
    private float health = 20.0F;
    private boolean baby;
    private boolean canPickUpLoot;

    protected class_1309(class_1299<?> type, class_1937 world) {
        super(type, world);
    }

    public class_1799 method_5998(class_1268 hand) {
        return method_6118(hand == class_1268.field_5808 ? class_1304.field_6173 : class_1304.field_6171);
    }

    public class_1799 method_6047() {
        return method_5998(class_1268.field_5808);
    }

    public class_1799 method_6118(class_1304 slot) {
        return equipment.getOrDefault(slot, class_1799.field_8037);
    }

    public void equipStack(class_1304 slot, class_1799 stack) {
        equipment.put(slot, stack);
    }

    public float method_6032() {
        return health;
    }

    public void setHealth(float health) {
        this.health = health;
    }

    public boolean method_5936() {
        return canPickUpLoot;
    }

    public void setCanPickUpLoot(boolean canPickUpLoot) {
        this.canPickUpLoot = canPickUpLoot;
    }

    public boolean method_6109() {
        return baby;
    }

    public void setBaby(boolean baby) {
        this.baby = baby;
    }

    /** Takes the damage; at zero health the entity dies and is removed. */
    @Override
    public boolean method_64397(class_3218 world, class_1282 source, float amount) {
        if (!method_5805()) {
            return false;
        }
        health = Math.max(0.0F, health - amount);
        if (health <= 0.0F) {
            method_6078(source);
            method_5650(class_5529.KILLED);
        }
        return true;
    }

    public void method_6078(class_1282 source) {
    }

    public void method_6045(class_1799 stack) {
    }

    public void method_6007() {
    }

    @Override
    public boolean method_5786(class_11372 view) {
        super.method_5786(view);
        view.putFloat("Health", health);
        return true;
    }
}
