/*
 * Logs how many items a server player takes from this entity during method_5694. A HEAD hook saves
 * a copy of the entity's stack and the number of matching items already in the player's inventory.
 * A TAIL hook compares both with their new values, works out the amount picked up, sends it to
 * FabricItemEvents.logPickup, and resets both fields. The two fields are per-instance state shared
 * by the hooks, so HEAD must run before TAIL. A non-server player or a client-side world leaves
 * the snapshot empty, and TAIL then does nothing.
 */
package net.coreprotect.mixin;

import net.coreprotect.event.FabricItemEvents;
import net.minecraft.class_1542;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_3222;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1542.class)
public abstract class ItemEntityMixin {

    /**
     * Stack copy taken at HEAD; the empty stack marks "nothing to log" for the TAIL hook.
     */
    @Unique
    private class_1799 coreprotect$pickupBefore = class_1799.field_8037;

    @Unique
    private int coreprotect$inventoryCountBefore = 0;

    @Inject(method = "method_5694", at = @At("HEAD")) // onPlayerCollision
    private void coreprotect$capturePickupBefore(class_1657 player, CallbackInfo ci) {
        class_1542 entity = (class_1542) (Object) this;
        if (!(player instanceof class_3222 serverPlayer) || entity.method_73183().method_8608()) { // isClient
            coreprotect$pickupBefore = class_1799.field_8037;
            coreprotect$inventoryCountBefore = 0;
            return;
        }

        // Copied so TAIL compares against the count as it was at HEAD, independent of any later
        // change to the entity's live stack.
        coreprotect$pickupBefore = entity.method_6983().method_7972(); // getStack / copy
        coreprotect$inventoryCountBefore = coreprotect$countMatchingInventory(serverPlayer, coreprotect$pickupBefore);
    }

    @Inject(method = "method_5694", at = @At("TAIL")) // onPlayerCollision
    private void coreprotect$recordPickup(class_1657 player, CallbackInfo ci) {
        if (!(player instanceof class_3222 serverPlayer) || coreprotect$pickupBefore.method_7960()) { // isEmpty
            return;
        }

        class_1542 entity = (class_1542) (Object) this;
        int before = coreprotect$pickupBefore.method_7947(); // getCount
        int after = entity.method_6983().method_7960() ? 0 : entity.method_6983().method_7947(); // getStack / isEmpty / getCount
        int inventoryDelta = coreprotect$countMatchingInventory(serverPlayer, coreprotect$pickupBefore)
                - coreprotect$inventoryCountBefore;
        // The inventory gain is preferred and capped at the original stack size; e.g. before 5,
        // inventory 10 to 13 gives min(5, 3) = 3. With no gain it falls back to how far the
        // entity's stack shrank: before 5, after 0 gives 5.
        int pickedUp = inventoryDelta > 0 ? Math.min(before, inventoryDelta) : before - after;
        // Zero or negative means nothing left the entity; the snapshot is still cleared so it
        // cannot leak into the next collision.
        if (pickedUp <= 0) {
            coreprotect$pickupBefore = class_1799.field_8037;
            coreprotect$inventoryCountBefore = 0;
            return;
        }

        FabricItemEvents.logPickup(serverPlayer, entity, coreprotect$pickupBefore.method_46651(pickedUp)); // copyWithCount
        coreprotect$pickupBefore = class_1799.field_8037;
        coreprotect$inventoryCountBefore = 0;
    }

    @Unique
    private static int coreprotect$countMatchingInventory(class_3222 player, class_1799 target) {
        if (player == null || target == null || target.method_7960()) { // isEmpty
            return 0;
        }

        int count = 0;
        // Sums counts over every slot whose stack matches the target by item and components, e.g.
        // slots of 16 and 3 give 19.
        for (int slot = 0; slot < player.method_31548().method_5439(); slot++) { // getInventory / size
            class_1799 stack = player.method_31548().method_5438(slot); // getInventory / getStack
            if (!stack.method_7960() && class_1799.method_31577(stack, target)) { // areItemsAndComponentsEqual
                count += stack.method_7947(); // getCount
            }
        }
        return count;
    }

}
