/*
 * Wraps each method_8652 call inside method_9514 on class_2279 and reads the target position's
 * state before and after the call. On success, both states go to
 * FabricEnvironmentalEvents.logChorusGrowthChange, along with the source position from
 * method_9514's arguments.
 */
package net.coreprotect.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.coreprotect.event.FabricEnvironmentalEvents;
import net.minecraft.class_2279;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_5819;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(class_2279.class)
public abstract class ChorusFlowerBlockMixin {
    @WrapOperation(method = "method_9514", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_3218;method_8652(Lnet/minecraft/class_2338;Lnet/minecraft/class_2680;I)Z"))
    private boolean coreprotect$logChorusGrowth(class_3218 level, class_2338 targetPos, class_2680 state, int flags, Operation<Boolean> original, class_2680 sourceState, class_3218 serverLevel, class_2338 sourcePos, class_5819 random) {
        class_2680 before = level.method_8320(targetPos);
        boolean changed = original.call(new Object[] { level, targetPos, state, flags });
        // The receiver is already a class_3218, so no level type check is needed, and the original
        // result is returned unchanged.
        if (changed) {
            FabricEnvironmentalEvents.logChorusGrowthChange(level, sourcePos, targetPos, before, level.method_8320(targetPos));
        }
        return changed;
    }
}
