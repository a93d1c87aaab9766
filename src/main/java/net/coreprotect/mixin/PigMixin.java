/*
 * Calls FabricEntityEvents.beginLightningTransform at the head of method_5800 and
 * endLightningTransform at its return, both with this entity, so the two bracket each call. A
 * RETURN injection runs only on normal returns, so an exception thrown inside method_5800 skips
 * the end call.
 */
package net.coreprotect.mixin;

import net.coreprotect.event.FabricEntityEvents;
import net.minecraft.class_1452;
import net.minecraft.class_1538;
import net.minecraft.class_3218;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1452.class)
public abstract class PigMixin {

    @Inject(method = "method_5800", at = @At("HEAD")) // thunderHit
    private void coreprotect$beginLightningTransform(class_3218 level, class_1538 lightning, CallbackInfo ci) {
        FabricEntityEvents.beginLightningTransform((class_1452) (Object) this);
    }

    @Inject(method = "method_5800", at = @At("RETURN")) // thunderHit
    private void coreprotect$endLightningTransform(class_3218 level, class_1538 lightning, CallbackInfo ci) {
        FabricEntityEvents.endLightningTransform((class_1452) (Object) this);
    }

}
