/*
 * Wraps the class_1937.method_8650 call inside class_1382.method_6268 to log blocks removed by
 * this goal as broken by "#zombie". The prior state is captured first, then the original removal
 * runs. An entry is written only when the removal returned true, the level is a class_3218, and
 * the goal's mob field_6589 is a class_1642. Other mobs running the same goal are not logged.
 */
package net.coreprotect.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.coreprotect.event.FabricEnvironmentalEvents;
import net.minecraft.class_1308;
import net.minecraft.class_1382;
import net.minecraft.class_1642;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_3218;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(class_1382.class)
public abstract class RemoveBlockGoalMixin {
    @Shadow
    @Final
    private class_1308 field_6589;

    @WrapOperation(
        method = "method_6268",
        at = @At(
            value = "INVOKE",
            target = "Lnet/minecraft/class_1937;method_8650(Lnet/minecraft/class_2338;Z)Z")
    )
    private boolean coreprotect$logRemovedBlock(class_1937 level, class_2338 pos, boolean moving, Operation<Boolean> original) {
        class_2680 state = level.method_8320(pos);
        // The original result is returned unchanged, so the goal's own behaviour does not depend
        // on whether logging happened.
        boolean removed = original.call(level, pos, moving);

        if (removed && level instanceof class_3218 serverLevel && this.field_6589 instanceof class_1642) {
            FabricEnvironmentalEvents.logEntityBlockBreak(serverLevel, "#zombie", pos, state);
        }

        return removed;
    }
}
