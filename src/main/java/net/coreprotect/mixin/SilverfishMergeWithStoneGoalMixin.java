/*
 * Wraps the method_8652 block-set call inside method_6269 of the target goal class so that each
 * successful set is logged as a block placement by "#silverfish". The wrapped call runs first, and
 * its result is returned unchanged.
 */
package net.coreprotect.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.coreprotect.event.FabricEnvironmentalEvents;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(targets = "net/minecraft/class_1614$class_1615")
public abstract class SilverfishMergeWithStoneGoalMixin {
    @WrapOperation(
            method = "method_6269",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/class_1936;method_8652(Lnet/minecraft/class_2338;Lnet/minecraft/class_2680;I)Z")
    )
    private boolean coreprotect$logSilverfishMerge(
            net.minecraft.class_1936 level,
            net.minecraft.class_2338 pos,
            net.minecraft.class_2680 newState,
            int flags,
            Operation<Boolean> original
    ) {
        boolean changed = original.call(level, pos, newState, flags);

        // Logs only when the set reported a change and the level is a class_3218. On any other
        // level type the call still happens but leaves no record.
        if (changed && level instanceof net.minecraft.class_3218 serverLevel) {
            FabricEnvironmentalEvents.logEntityBlockPlace(serverLevel, "#silverfish", pos, newState);
        }
        return changed;
    }
}
