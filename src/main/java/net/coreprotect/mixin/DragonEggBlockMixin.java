/*
 * Wraps the block-setting call inside class_2328's method_10047 so that a successful placement is
 * logged as a dragon egg teleport from the source position to the target.
 */
package net.coreprotect.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.coreprotect.event.FabricBlockEvents;
import net.minecraft.class_1937;
import net.minecraft.class_2328;
import net.minecraft.class_2338;
import net.minecraft.class_2680;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(class_2328.class)
public abstract class DragonEggBlockMixin {
    @WrapOperation(method = "method_10047", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_1937;method_8652(Lnet/minecraft/class_2338;Lnet/minecraft/class_2680;I)Z"))
    private boolean coreprotect$logDragonEggPlace(class_1937 level, class_2338 targetPos, class_2680 state, int flags,
            Operation<Boolean> original, class_2680 sourceState, class_1937 sourceLevel, class_2338 sourcePos) {
        // The vanilla call runs first and its result is returned unchanged; a false result logs
        // nothing. sourceState, sourceLevel and sourcePos are captured from the enclosing method's
        // arguments.
        boolean placed = original.call(level, targetPos, state, flags);
        if (placed) {
            FabricBlockEvents.logDragonEggTeleport(level, sourcePos, sourceState, targetPos, state);
        }
        return placed;
    }
}
