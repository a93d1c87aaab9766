/*
 * Wraps the two-argument method_8501 call inside method_6007 so that each successful set on a
 * class_3218 level is logged as a "#snowman" block placement of the requested state. The original
 * result is returned as is.
 */
package net.coreprotect.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.coreprotect.event.FabricEnvironmentalEvents;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(net.minecraft.class_1473.class)
public abstract class SnowGolemMixin {
    @WrapOperation(
            method = "method_6007",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/class_1937;method_8501(Lnet/minecraft/class_2338;Lnet/minecraft/class_2680;)Z")
    )
    private boolean coreprotect$logSnowTrail(
            net.minecraft.class_1937 level,
            net.minecraft.class_2338 pos,
            net.minecraft.class_2680 state,
            Operation<Boolean> original
    ) {
        // The original call always runs first, and logging depends on its boolean result, so a
        // false return leaves no record.
        boolean changed = original.call(level, pos, state);

        if (changed && level instanceof net.minecraft.class_3218 serverLevel) {
            FabricEnvironmentalEvents.logEntityBlockPlace(serverLevel, "#snowman", pos, state);
        }
        return changed;
    }
}
