/*
 * Wraps the class_1936.method_8652 calls in three class_7130 methods (method_41514, method_41468
 * and method_41515), so each block set through them is logged as a sculk spread change. All three
 * handlers delegate to coreprotect$setAndLogSculk. That helper reads the state before the call,
 * runs the call, and on success in a class_3218 logs both the earlier state and the state read
 * back afterwards. The original return value is always passed on.
 */
package net.coreprotect.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.coreprotect.event.FabricEnvironmentalEvents;
import net.minecraft.class_1936;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_7130;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(class_7130.class)
public abstract class SculkVeinBlockMixin {
    /**
     * This handler is static because the wrapped call sits inside a static method. For that reason
     * the shared helper is static too, so that all three handlers can call it.
     */
    @WrapOperation(
        method = "method_41514",
        at = @At(
            value = "INVOKE",
            target = "Lnet/minecraft/class_1936;method_8652(Lnet/minecraft/class_2338;Lnet/minecraft/class_2680;I)Z")
    )
    private static boolean coreprotect$logSculkRegrow(class_1936 level, class_2338 pos, class_2680 state, int flags, Operation<Boolean> original) {
        return coreprotect$setAndLogSculk(level, pos, state, flags, original);
    }

    @WrapOperation(
        method = "method_41468",
        at = @At(
            value = "INVOKE",
            target = "Lnet/minecraft/class_1936;method_8652(Lnet/minecraft/class_2338;Lnet/minecraft/class_2680;I)Z")
    )
    private boolean coreprotect$logSculkDischarge(class_1936 level, class_2338 pos, class_2680 state, int flags, Operation<Boolean> original) {
        return coreprotect$setAndLogSculk(level, pos, state, flags, original);
    }

    @WrapOperation(
        method = "method_41515",
        at = @At(
            value = "INVOKE",
            target = "Lnet/minecraft/class_1936;method_8652(Lnet/minecraft/class_2338;Lnet/minecraft/class_2680;I)Z")
    )
    private boolean coreprotect$logSculkSpread(class_1936 level, class_2338 pos, class_2680 state, int flags, Operation<Boolean> original) {
        return coreprotect$setAndLogSculk(level, pos, state, flags, original);
    }

    private static boolean coreprotect$setAndLogSculk(class_1936 level, class_2338 pos, class_2680 state, int flags, Operation<Boolean> original) {
        class_2680 before = level.method_8320(pos);
        boolean changed = original.call(level, pos, state, flags);

        // A false result or a level that is not a class_3218 logs nothing, but the result is still
        // returned.
        if (changed && level instanceof class_3218 serverLevel) {
            // The after state is read back from the level instead of taken from the state
            // argument, so the entry records what actually stands at pos after the call.
            FabricEnvironmentalEvents.logSculkSpreadChange(serverLevel, pos, before, serverLevel.method_8320(pos));
        }

        return changed;
    }
}
