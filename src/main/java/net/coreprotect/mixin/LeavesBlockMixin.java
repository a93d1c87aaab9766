/*
 * Wraps the method_8650 removal call inside method_9514 and reports it to
 * FabricEnvironmentalEvents.logLeafDecay only when that call returns true.
 */
package net.coreprotect.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.coreprotect.event.FabricEnvironmentalEvents;
import net.minecraft.class_2338;
import net.minecraft.class_2397;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_5819;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(class_2397.class)
public abstract class LeavesBlockMixin {

    @WrapOperation(
            method = "method_9514", // randomTick
            at = @At(value = "INVOKE", target = "Lnet/minecraft/class_3218;method_8650(Lnet/minecraft/class_2338;Z)Z") // removeBlock
    )
    private boolean coreprotect$logLeafDecay(
            class_3218 level,
            class_2338 pos,
            boolean moving,
            Operation<Boolean> original,
            class_2680 state,
            class_3218 originalLevel,
            class_2338 originalPos,
            class_5819 random
    ) {
        // The real removal runs first so only removals that actually happened are logged; state is
        // the one method_9514 received, so it describes the block before removal.
        boolean removed = original.call(level, pos, moving);
        if (removed) {
            FabricEnvironmentalEvents.logLeafDecay(level, pos, state);
        }
        return removed;
    }

}
