/*
 * Wraps the method_8651 call in method_5958 so that each block it actually removes is logged as a
 * "#wither" break, using the state the block had beforehand. The call target is typed class_3218,
 * so the level is passed straight to the logger.
 */
package net.coreprotect.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.coreprotect.event.FabricEnvironmentalEvents;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(net.minecraft.class_1528.class)
public abstract class WitherBossMixin {
    @WrapOperation(
            method = "method_5958",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/class_3218;method_8651(Lnet/minecraft/class_2338;ZLnet/minecraft/class_1297;)Z")
    )
    private boolean coreprotect$logWitherDestroy(
            net.minecraft.class_3218 level,
            net.minecraft.class_2338 pos,
            boolean drop,
            net.minecraft.class_1297 entity,
            Operation<Boolean> original
    ) {
        // Captured before the original call, because reading it afterwards would give the state
        // left behind rather than the one destroyed.
        net.minecraft.class_2680 oldState = level.method_8320(pos);
        boolean changed = original.call(level, pos, drop, entity);

        if (changed) {
            FabricEnvironmentalEvents.logEntityBlockBreak(level, "#wither", pos, oldState);
        }
        return changed;
    }
}
