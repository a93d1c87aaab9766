/*
 * Brackets class_9892.method_61737 with FabricEntityEvents.beginExplosionRemovals and
 * endExplosionRemovals. Entity removals during that call are therefore attributed to the actor
 * derived from the explosion's method_46406 value. Separately, at the start of method_61732, it
 * logs the given positions as broken, together with the state of the block that contains the
 * explosion's centre.
 */
package net.coreprotect.mixin;

import java.util.List;

import net.coreprotect.event.FabricEntityEvents;
import net.coreprotect.event.FabricEnvironmentalEvents;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_9892;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_9892.class)
public abstract class ServerExplosionMixin {
    @Inject(method = "method_61737", at = @At("HEAD"))
    private void coreprotect$beginExplosionEntityRemovals(CallbackInfoReturnable<Integer> cir) {
        class_9892 explosion = (class_9892) (Object) this;
        // The actor is worked out once at HEAD and held by FabricEntityEvents until the RETURN
        // hook calls endExplosionRemovals.
        FabricEntityEvents.beginExplosionRemovals(FabricEnvironmentalEvents.explosionActorFor(explosion.method_46406()));
    }

    @Inject(method = "method_61737", at = @At("RETURN"))
    private void coreprotect$endExplosionEntityRemovals(CallbackInfoReturnable<Integer> cir) {
        FabricEntityEvents.endExplosionRemovals();
    }

    @Inject(method = "method_61732", at = @At("HEAD"))
    private void coreprotect$logExplosionBreaks(List<class_2338> positions, CallbackInfo ci) {
        class_9892 explosion = (class_9892) (Object) this;
        class_243 center = explosion.method_55109();
        class_2338 centerPos = class_2338.method_49637(center.field_1352, center.field_1351, center.field_1350);
        // The centre state is read at HEAD, before method_61732 has changed any of the listed
        // blocks.
        class_2680 centerState = explosion.method_64504().method_8320(centerPos);
        FabricEnvironmentalEvents.logExplosionBreaks(explosion.method_64504(), explosion.method_46406(), positions, centerState);
    }
}
