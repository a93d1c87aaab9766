/*
 * Wraps the method_8652 call in method_9514 and, when it reports a change, logs the vine change
 * with the state read just before and just after the call. The call target is typed class_3218, so
 * the level needs no type check.
 */
package net.coreprotect.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.coreprotect.event.FabricEnvironmentalEvents;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(net.minecraft.class_2541.class)
public abstract class VineBlockMixin {
    @WrapOperation(
            method = "method_9514",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/class_3218;method_8652(Lnet/minecraft/class_2338;Lnet/minecraft/class_2680;I)Z")
    )
    private boolean coreprotect$logVineGrowth(
            net.minecraft.class_3218 level,
            net.minecraft.class_2338 pos,
            net.minecraft.class_2680 newState,
            int flags,
            Operation<Boolean> original
    ) {
        // This is read before the original call runs, because afterwards the position holds the
        // new state.
        net.minecraft.class_2680 oldState = level.method_8320(pos);
        boolean changed = original.call(level, pos, newState, flags);

        if (changed) {
            FabricEnvironmentalEvents.logVineGrowthChange(level, pos, oldState, level.method_8320(pos));
        }
        return changed;
    }
}
