/*
 * Injects at the head of the static class_2344.method_10125, before the method's own code runs, so
 * every call hands its entity, state, level and position unchanged to
 * FabricBlockEvents.logFarmlandTrample.
 */
package net.coreprotect.mixin;

import net.coreprotect.event.FabricBlockEvents;
import net.minecraft.class_1297;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2344;
import net.minecraft.class_2680;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_2344.class)
public abstract class FarmlandBlockMixin {
    @Inject(method = "method_10125", at = @At("HEAD"))
    private static void coreprotect$logFarmlandTrample(class_1297 entity, class_2680 state, class_1937 level, class_2338 pos, CallbackInfo ci) {
        FabricBlockEvents.logFarmlandTrample(entity, state, level, pos);
    }
}
