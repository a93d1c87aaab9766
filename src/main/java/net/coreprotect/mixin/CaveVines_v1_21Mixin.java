/*
 * Applies the same "#fox" logging to method_33619 of class_5803, but for the case where the
 * wrapped method_8652 is declared on class_1937. The mixin, method and target are all matched
 * literally because remapping is off.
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

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(targets = "net/minecraft/class_5803", remap = false)
public interface CaveVines_v1_21Mixin {
    @WrapOperation(method = "method_33619", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_1937;method_8652(Lnet/minecraft/class_2338;Lnet/minecraft/class_2680;I)Z", remap = false), remap = false)
    private static boolean coreprotect$logFoxGlowBerryChange(class_1937 level, class_2338 pos, class_2680 state, int flags, Operation<Boolean> original, class_1297 entity, class_2680 before, class_1937 originalLevel, class_2338 originalPos) {
        boolean changed = original.call(new Object[] { level, pos, state, flags });
        // Because the receiver is a class_1937, it must also be a class_3218 before anything is
        // logged. The before state comes from method_33619's argument, and the after state is the
        // one just set.
        if (changed && entity instanceof class_4019 && level instanceof class_3218 serverLevel) {
            FabricEnvironmentalEvents.logEntityBlockChange(serverLevel, "#fox", pos, before, state);
        }
        return changed;
    }
}
