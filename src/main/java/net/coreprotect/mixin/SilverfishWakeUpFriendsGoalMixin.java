/*
 * Wraps two block calls inside method_6268: the method_8651 call is logged as a "#silverfish"
 * block break, and the method_8652 call is logged as a "#silverfish" placement. Both wrappers run
 * the original call and log only when it returned true on a class_3218 level. They then return the
 * original result, so the goal's own behaviour is unchanged.
 */
package net.coreprotect.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.coreprotect.event.FabricEnvironmentalEvents;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(targets = "net/minecraft/class_1614$class_1616")
public abstract class SilverfishWakeUpFriendsGoalMixin {
    @WrapOperation(
            method = "method_6268",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/class_1937;method_8651(Lnet/minecraft/class_2338;ZLnet/minecraft/class_1297;)Z")
    )
    private boolean coreprotect$logSilverfishDestroy(
            net.minecraft.class_1937 level,
            net.minecraft.class_2338 pos,
            boolean drop,
            net.minecraft.class_1297 entity,
            Operation<Boolean> original
    ) {
        // The state has to be read before the original call runs; read afterwards, it would show
        // what remains at the position rather than the block that was broken.
        net.minecraft.class_2680 oldState = level.method_8320(pos);
        boolean changed = original.call(level, pos, drop, entity);

        if (changed && level instanceof net.minecraft.class_3218 serverLevel) {
            FabricEnvironmentalEvents.logEntityBlockBreak(serverLevel, "#silverfish", pos, oldState);
        }
        return changed;
    }

    @WrapOperation(
            method = "method_6268",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/class_1937;method_8652(Lnet/minecraft/class_2338;Lnet/minecraft/class_2680;I)Z")
    )
    private boolean coreprotect$logSilverfishRestore(
            net.minecraft.class_1937 level,
            net.minecraft.class_2338 pos,
            net.minecraft.class_2680 newState,
            int flags,
            Operation<Boolean> original
    ) {
        // Unlike the break wrapper, this one reads no prior state, and the log records newState,
        // the state that was requested.
        boolean changed = original.call(level, pos, newState, flags);

        if (changed && level instanceof net.minecraft.class_3218 serverLevel) {
            FabricEnvironmentalEvents.logEntityBlockPlace(serverLevel, "#silverfish", pos, newState);
        }
        return changed;
    }
}
