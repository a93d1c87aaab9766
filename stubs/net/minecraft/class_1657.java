// Stand-in for entity.player.PlayerEntity (Minecraft 1.21.11); just enough for the mod to compile and run here.
package net.minecraft;

public abstract class class_1657 extends class_1309 {
    /** currentScreenHandler: open container menu */
    public class_1703 field_7512;
    /** playerScreenHandler: the player's own inventory menu */
    public class_1723 field_7498;
    /** getGameProfile: profile (name read reflectively) */
    public com.mojang.authlib.GameProfile method_7334() {
        throw new UnsupportedOperationException("stand-in");
    }
    /** getInventory: player inventory (iterated by size/getStack; compared by identity with Slot.inventory) */
    public class_1661 method_31548() {
        throw new UnsupportedOperationException("stand-in");
    }
    /** getHungerManager: hunger (food level read each tick) */
    public class_1702 method_7344() {
        throw new UnsupportedOperationException("stand-in");
    }
    /** isCreative: creative mode (decoration damage by creative players ignored) */
    public boolean method_68878() {
        throw new UnsupportedOperationException("stand-in");
    }
    /** dropItem: drop (mixin RETURN on ServerPlayerEntity) */
    public class_1542 method_7329(class_1799 arg0, boolean arg1, boolean arg2) {
        throw new UnsupportedOperationException("stand-in");
    }
}
