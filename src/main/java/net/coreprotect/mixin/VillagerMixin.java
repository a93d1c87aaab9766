/*
 * Brackets method_5800 with beginLightningTransform at its head and endLightningTransform at its
 * return, passing this villager instance to both. Whatever FabricEntityEvents observes between the
 * two calls happens inside that method. An exception thrown from the body skips the return hook,
 * so endLightningTransform is not called in that case.
 */
package net.coreprotect.mixin;

import net.coreprotect.event.FabricEntityEvents;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(net.minecraft.class_1646.class)
public abstract class VillagerMixin {
    @Inject(method = "method_5800", at = @At("HEAD"))
    private void coreprotect$beginLightningTransform(net.minecraft.class_3218 level, net.minecraft.class_1538 lightningBolt, CallbackInfo callbackInfo) {
        FabricEntityEvents.beginLightningTransform((net.minecraft.class_1646) (Object) this);
    }

    @Inject(method = "method_5800", at = @At("RETURN"))
    private void coreprotect$endLightningTransform(net.minecraft.class_3218 level, net.minecraft.class_1538 lightningBolt, CallbackInfo callbackInfo) {
        FabricEntityEvents.endLightningTransform((net.minecraft.class_1646) (Object) this);
    }
}
