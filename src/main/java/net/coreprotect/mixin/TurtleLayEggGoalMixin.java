/*
 * Wraps the method_8652 call in method_6268 of the target goal class so that each block set
 * reporting a change on a class_3218 level is logged as a "#turtle" placement of newState. The
 * original call runs first, and its result passes through unchanged, so the goal still sees
 * whether the set succeeded.
 */
package net.coreprotect.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.coreprotect.event.FabricEnvironmentalEvents;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(targets = "net/minecraft/class_1481$class_1485")
public abstract class TurtleLayEggGoalMixin {
    @WrapOperation(
            method = "method_6268",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/class_1937;method_8652(Lnet/minecraft/class_2338;Lnet/minecraft/class_2680;I)Z")
    )
    private boolean coreprotect$logTurtleEggPlace(
            net.minecraft.class_1937 level,
            net.minecraft.class_2338 pos,
            net.minecraft.class_2680 newState,
            int flags,
            Operation<Boolean> original
    ) {
        boolean changed = original.call(level, pos, newState, flags);

        if (changed && level instanceof net.minecraft.class_3218 serverLevel) {
            FabricEnvironmentalEvents.logEntityBlockPlace(serverLevel, "#turtle", pos, newState);
        }
        return changed;
    }
}
