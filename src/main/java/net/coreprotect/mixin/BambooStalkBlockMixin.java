/*
 * Wraps the method_8652 call made inside method_9385 on class_2211. The state at the target
 * position is read before the call and again after it.
 * FabricEnvironmentalEvents.logBambooGrowthChange receives both states, together with the source
 * position taken from method_9385's own arguments.
 */
package net.coreprotect.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.coreprotect.event.FabricEnvironmentalEvents;
import net.minecraft.class_1937;
import net.minecraft.class_2211;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_5819;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(class_2211.class)
public abstract class BambooStalkBlockMixin {
    @WrapOperation(method = "method_9385", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_1937;method_8652(Lnet/minecraft/class_2338;Lnet/minecraft/class_2680;I)Z"))
    private boolean coreprotect$logBambooGrowth(class_1937 level, class_2338 targetPos, class_2680 state, int flags, Operation<Boolean> original, class_2680 sourceState, class_1937 bambooLevel, class_2338 sourcePos, class_5819 random, int height) {
        class_2680 before = level.method_8320(targetPos);
        boolean changed = original.call(new Object[] { level, targetPos, state, flags });
        // Only a successful set in a class_3218 level is logged. The original boolean is returned
        // unchanged either way.
        if (changed && level instanceof class_3218 serverLevel) {
            FabricEnvironmentalEvents.logBambooGrowthChange(serverLevel, sourcePos, targetPos, before, serverLevel.method_8320(targetPos));
        }
        return changed;
    }
}
