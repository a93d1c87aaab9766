/*
 * Logs fluid spread performed in class_3609.method_15745 through two wrapped calls. One wraps
 * class_1936.method_8652 and logs the state passed to it as the new state. The other wraps
 * class_2402.method_10311, which receives no new block state, so it reads the target block after
 * the call. Both compute the first position from the target with method_10093 of
 * direction.method_10153(). Both log only when the call returns true on a class_3218 level.
 */
package net.coreprotect.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.coreprotect.event.FabricLiquidEvents;
import net.minecraft.class_1936;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2402;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3609;
import net.minecraft.class_3610;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(class_3609.class)
public abstract class FlowingFluidMixin {
    @WrapOperation(
            method = "method_15745",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/class_1936;method_8652(Lnet/minecraft/class_2338;Lnet/minecraft/class_2680;I)Z")
    )
    private boolean coreprotect$logFluidBlockSpread(class_1936 level, class_2338 targetPos, class_2680 after, int flags, Operation<Boolean> original,
                                                    class_1936 originalLevel, class_2338 originalTargetPos, class_2680 before,
                                                    class_2350 direction, class_3610 fluidState) {
        boolean changed = original.call(level, targetPos, after, flags);
        if (changed && level instanceof class_3218 serverLevel) {
            // The source position is derived from targetPos and direction, not read from any
            // argument. before is method_15745's state argument and after is the state just passed
            // to method_8652.
            FabricLiquidEvents.logFluidSpread(serverLevel, targetPos.method_10093(direction.method_10153()), targetPos, before, after);
        }
        return changed;
    }

    @WrapOperation(
            method = "method_15745",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/class_2402;method_10311(Lnet/minecraft/class_1936;Lnet/minecraft/class_2338;Lnet/minecraft/class_2680;Lnet/minecraft/class_3610;)Z")
    )
    private boolean coreprotect$logWaterloggedFluidSpread(class_2402 container, class_1936 level, class_2338 targetPos, class_2680 before,
                                                          class_3610 fluidState, Operation<Boolean> original, class_1936 originalLevel,
                                                          class_2338 originalTargetPos, class_2680 originalBefore,
                                                          class_2350 direction, class_3610 originalFluidState) {
        // The wrapped call's own before argument is logged as the old state. The outer method's
        // state parameter is not used in this handler.
        boolean changed = original.call(container, level, targetPos, before, fluidState);
        if (changed && level instanceof class_3218 serverLevel) {
            // The new state is read from the level only after the call returns true, since
            // method_10311 is given a fluid state rather than the resulting block state.
            FabricLiquidEvents.logFluidSpread(serverLevel, targetPos.method_10093(direction.method_10153()), targetPos, before, level.method_8320(targetPos));
        }
        return changed;
    }
}
