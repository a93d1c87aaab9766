// Stand-in for Minecraft's PlayerEntity: profile, inventory, menus and hunger.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public abstract class class_1657 extends class_1309 {
    public class_1703 field_7512;
    public class_1723 field_7498;
    private final GameProfile profile;
    private final class_1661 inventory;
    private final class_1702 hunger = new class_1702();
    private boolean creative;

    protected class_1657(class_1937 world, GameProfile profile) {
        super(class_1299.PLAYER, world);
        this.profile = profile;
        setUuid(profile.id());
        this.inventory = new class_1661(this);
        this.field_7498 = new class_1723(inventory);
        this.field_7512 = field_7498;
    }

    public GameProfile method_7334() {
        return profile;
    }

    /** getName: a player is named by its profile, as in the game (and so is its scoreboard name). */
    @Override
    public class_2561 method_5477() {
        return class_2561.method_43470(profile.name());
    }

    public class_1661 method_31548() {
        return inventory;
    }

    /** Hands and armour live in the inventory: hotbar slot 0 is held, 36-39 armour, 40 off hand. */
    @Override
    public class_1799 method_6118(class_1304 slot) {
        int index = switch (slot) {
            case field_6173 -> 0;
            case field_6171 -> 40;
            case field_6166 -> 36;
            case field_6172 -> 37;
            case field_6174 -> 38;
            case field_6169 -> 39;
        };
        return inventory.method_5438(index);
    }

    public class_1702 method_7344() {
        return hunger;
    }

    public boolean method_68878() {
        return creative;
    }

    public void setCreative(boolean creative) {
        this.creative = creative;
    }

    /** Drops the stack as an item entity at the player's feet. */
    public class_1542 method_7329(class_1799 stack, boolean throwRandomly, boolean retainOwnership) {
        if (stack.method_7960()) {
            return null;
        }
        // throwRandomly and retainOwnership are ignored here; Minecraft uses them for the throw
        // and the item's thrower.
        class_1542 item = new class_1542(method_73183(), method_23317(), method_23318() + 1.3, method_23321(), stack);
        method_73183().method_8649(item);
        return item;
    }
}
