/*
 * Wraps each class_1937.method_8650 call made inside class_1560$class_1563.method_6268 and logs a
 * break by "#enderman". The state at the position is read before the call. That state is logged
 * only when the call returns true and the level is a class_3218.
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

@Mixin(targets = "net/minecraft/class_1560$class_1563")
public abstract class EndermanTakeBlockGoalMixin {
    @WrapOperation(
            method = "method_6268",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/class_1937;method_8650(Lnet/minecraft/class_2338;Z)Z")
    )
    private boolean coreprotect$logEndermanTakeBlock(class_1937 level, class_2338 pos, boolean moving, Operation<Boolean> original) {
        // This read must come before original.call, because the log needs the state as it was
        // before the wrapped call acted on the position.
        class_2680 state = level.method_8320(pos);
        boolean removed = original.call(level, pos, moving);
        if (removed && level instanceof class_3218 serverLevel) {
            FabricEnvironmentalEvents.logEntityBlockBreak(serverLevel, "#enderman", pos, state);
        }
        return removed;
    }
}
