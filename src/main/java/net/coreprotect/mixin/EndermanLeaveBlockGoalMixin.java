/*
 * Wraps each class_1937.method_8652 call made inside class_1560$class_1561.method_6268 and logs a
 * placement by "#enderman". The entry is written only when the call returns true on a class_3218
 * level. The state recorded is the one passed into the call.
 */
package net.coreprotect.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.coreprotect.event.FabricEnvironmentalEvents;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_3218;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(targets = "net/minecraft/class_1560$class_1561")
public abstract class EndermanLeaveBlockGoalMixin {
    @WrapOperation(
            method = "method_6268",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/class_1937;method_8652(Lnet/minecraft/class_2338;Lnet/minecraft/class_2680;I)Z")
    )
    private boolean coreprotect$logEndermanLeaveBlock(class_1937 level, class_2338 pos, class_2680 state, int flags, Operation<Boolean> original) {
        // No prior state is read here. The log uses the requested state argument, not anything
        // read back from the level after the call.
        boolean placed = original.call(level, pos, state, flags);
        if (placed && level instanceof class_3218 serverLevel) {
            FabricEnvironmentalEvents.logEntityBlockPlace(serverLevel, "#enderman", pos, state);
        }
        return placed;
    }
}
