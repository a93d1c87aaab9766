/*
 * Wraps each class_1937.method_8652 call made inside class_4019$class_4025.method_33587 and logs a
 * block change by "#fox". The state at the position is read before the call runs. When the call
 * returns true on a class_3218 level, that state is logged together with the state passed into the
 * call.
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

@Mixin(targets = "net/minecraft/class_4019$class_4025")
public abstract class FoxEatBerriesGoalMixin {
    @WrapOperation(
            method = "method_33587",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/class_1937;method_8652(Lnet/minecraft/class_2338;Lnet/minecraft/class_2680;I)Z")
    )
    private boolean coreprotect$logFoxBerryChange(class_1937 level, class_2338 pos, class_2680 state, int flags, Operation<Boolean> original) {
        // This read must precede original.call, because it is the only record of the block as it
        // was before the wrapped call changed it.
        class_2680 before = level.method_8320(pos);
        boolean changed = original.call(level, pos, state, flags);
        if (changed && level instanceof class_3218 serverLevel) {
            FabricEnvironmentalEvents.logEntityBlockChange(serverLevel, "#fox", pos, before, state);
        }
        return changed;
    }
}
