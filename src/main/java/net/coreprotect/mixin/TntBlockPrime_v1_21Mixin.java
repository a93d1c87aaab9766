/*
 * Uses the same capture-then-log pair as TntBlockMixin, but targets a void method_10737 matched by
 * its full descriptor with remapping turned off. With no return value to check, the return hook
 * calls logCapturedTntPrime on every class_3218 level and never calls clearCapturedTntPrime.
 */
package net.coreprotect.mixin;

import net.coreprotect.event.FabricEnvironmentalEvents;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "net/minecraft/class_2530", remap = false)
public abstract class TntBlockPrime_v1_21Mixin {
    @Inject(method = "method_10737(Lnet/minecraft/class_1937;Lnet/minecraft/class_2338;Lnet/minecraft/class_1309;)V", at = @At("HEAD"), remap = false)
    private static void coreprotect$captureTntState(net.minecraft.class_1937 level, net.minecraft.class_2338 pos, net.minecraft.class_1309 primer, CallbackInfo callbackInfo) {
        // Captures only for class_3218 levels with a non-null pos, and reads the state before the
        // method body runs.
        if (level instanceof net.minecraft.class_3218 serverLevel && pos != null) {
            FabricEnvironmentalEvents.captureTntPrime(serverLevel, pos, serverLevel.method_8320(pos), primer);
        }
    }

    @Inject(method = "method_10737(Lnet/minecraft/class_1937;Lnet/minecraft/class_2338;Lnet/minecraft/class_1309;)V", at = @At("RETURN"), remap = false)
    private static void coreprotect$logTntPrime(net.minecraft.class_1937 level, net.minecraft.class_2338 pos, net.minecraft.class_1309 primer, CallbackInfo callbackInfo) {
        // Unlike the head hook, this does not check pos for null, so logCapturedTntPrime can
        // receive a null pos when no capture was made.
        if (level instanceof net.minecraft.class_3218 serverLevel) {
            FabricEnvironmentalEvents.logCapturedTntPrime(serverLevel, pos, primer);
        }
    }
}
