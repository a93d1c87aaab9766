/*
 * Hooks three methods of the player class to feed logging. At the head of method_5773 it compares
 * the current food level with the value seen on the previous call and reports a rise of exactly
 * two. At the head of method_6078 it logs a death together with its damage source. After
 * method_7329 returns, it logs the dropped item entity and passes the entity's method_5667 value
 * and the player's method_5820 value to DroppedItemAttribution.track.
 */
package net.coreprotect.mixin;

import net.coreprotect.event.DroppedItemAttribution;
import net.coreprotect.event.FabricEntityEvents;
import net.coreprotect.event.FabricItemEvents;
import net.coreprotect.event.FabricPlayerEvents;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(net.minecraft.class_3222.class)
public abstract class ServerPlayerMixin {
    /**
     * Holds the food level seen on the previous method_5773 call and starts at 0 for each
     * instance, so a first observed level of 2 triggers a report on the very first call.
     */
    @Unique
    private int coreprotect$lastFoodLevel;

    @Inject(method = "method_5773", at = @At("HEAD"))
    private void coreprotect$trackFoodLevel(CallbackInfo callbackInfo) {
        net.minecraft.class_3222 player = (net.minecraft.class_3222) (Object) this;
        int current = player.method_7344().method_7586();

        // Only an exact rise of two counts: 14 to 16 reports, but 14 to 15 and 14 to 18 do not,
        // and any drop gives a negative difference that never matches.
        if (current - this.coreprotect$lastFoodLevel == 2) {
            FabricPlayerEvents.onCakeFoodLevelChange(player);
        }
        // Stored on every call, whether or not a report fired, so each comparison is always
        // against the immediately preceding call.
        this.coreprotect$lastFoodLevel = current;
    }

    @Inject(method = "method_6078", at = @At("HEAD"))
    private void coreprotect$recordPlayerDeath(net.minecraft.class_1282 source, CallbackInfo callbackInfo) {
        FabricEntityEvents.logEntityDeath((net.minecraft.class_3222) (Object) this, source);
    }

    @Inject(method = "method_7329", at = @At("RETURN"))
    private void coreprotect$recordDrop(net.minecraft.class_1799 stack, boolean throwRandomly, boolean retainOwnership, org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable<net.minecraft.class_1542> callbackInfo) {
        net.minecraft.class_1542 droppedEntity = callbackInfo.getReturnValue();

        // A null return or an empty stack means nothing was dropped, so nothing is logged or
        // tracked.
        if (droppedEntity == null || droppedEntity.method_6983().method_7960()) {
            return;
        }

        FabricItemEvents.logDrop((net.minecraft.class_3222) (Object) this, droppedEntity, droppedEntity.method_6983().method_7972());
        // Attribution is recorded only when method_5667 returns non-null, while logDrop has
        // already run either way.
        if (droppedEntity.method_5667() != null) {
            DroppedItemAttribution.track(droppedEntity.method_5667(), ((net.minecraft.class_3222) (Object) this).method_5820());
        }
    }
}
