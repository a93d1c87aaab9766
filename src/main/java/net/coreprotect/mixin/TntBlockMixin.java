/*
 * Brackets the static method_10737 with a capture at its head and either a log or a clear at its
 * return, so FabricEnvironmentalEvents sees the block state as it was before the call. A true
 * return logs the captured prime, and a false return clears the capture held for that position.
 */
package net.coreprotect.mixin;

import net.coreprotect.event.FabricEnvironmentalEvents;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(net.minecraft.class_2530.class)
public abstract class TntBlockMixin {
    @Inject(method = "method_10737", at = @At("HEAD"))
    private static void coreprotect$captureTntState(net.minecraft.class_1937 level, net.minecraft.class_2338 pos, net.minecraft.class_1309 primer, CallbackInfoReturnable<Boolean> callbackInfo) {
        // The state is read here, before the method body runs, so the capture reflects the block
        // before priming. A null pos or a non-class_3218 level skips the capture entirely.
        if (level instanceof net.minecraft.class_3218 serverLevel && pos != null) {
            FabricEnvironmentalEvents.captureTntPrime(serverLevel, pos, serverLevel.method_8320(pos), primer);
        }
    }

    @Inject(method = "method_10737", at = @At("RETURN"))
    private static void coreprotect$logTntPrime(net.minecraft.class_1937 level, net.minecraft.class_2338 pos, net.minecraft.class_1309 primer, CallbackInfoReturnable<Boolean> callbackInfo) {
        // Only a true return value logs. Every other class_3218 case clears the capture, so a
        // failed prime leaves no captured state behind. Non-class_3218 levels get neither call,
        // which matches the head hook capturing nothing for them.
        if (callbackInfo.getReturnValueZ() && level instanceof net.minecraft.class_3218 serverLevel) {
            FabricEnvironmentalEvents.logCapturedTntPrime(serverLevel, pos, primer);
        } else if (level instanceof net.minecraft.class_3218 serverLevel) {
            FabricEnvironmentalEvents.clearCapturedTntPrime(serverLevel, pos);
        }
    }
}
