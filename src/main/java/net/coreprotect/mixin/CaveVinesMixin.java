/*
 * Wraps the method_8652 call in the static interface method method_33619 of class_5803. When the
 * set succeeds and method_33619's entity argument is a class_4019, the change is logged through
 * FabricEnvironmentalEvents.logEntityBlockChange under "#fox".
 */
package net.coreprotect.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.coreprotect.event.FabricEnvironmentalEvents;
import net.minecraft.class_1297;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_4019;
import net.minecraft.class_5803;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(class_5803.class)
public interface CaveVinesMixin {
    @WrapOperation(method = "method_33619", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_3218;method_8652(Lnet/minecraft/class_2338;Lnet/minecraft/class_2680;I)Z"))
    private static boolean coreprotect$logFoxGlowBerryChange(class_3218 level, class_2338 pos, class_2680 state, int flags, Operation<Boolean> original, class_1297 entity, class_2680 before, class_1937 originalLevel, class_2338 originalPos) {
        boolean changed = original.call(new Object[]{level, pos, state, flags});
        if (changed && entity instanceof class_4019) {
            // The before state is method_33619's own argument and the after state is the one just
            // requested, so the level is never read here.
            FabricEnvironmentalEvents.logEntityBlockChange(level, "#fox", pos, before, state);
        }
        return changed;
    }
}
