/*
 * Wraps each method_8501 call made by method_9514 on class_5543 and reads the state at the
 * position before and after it. When the call reports a change, both states go to
 * FabricEnvironmentalEvents.logAmethystGrowthChange.
 */
package net.coreprotect.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.coreprotect.event.FabricEnvironmentalEvents;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_5543;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(class_5543.class)
public abstract class BuddingAmethystBlockMixin {
    @WrapOperation(method = "method_9514", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_3218;method_8501(Lnet/minecraft/class_2338;Lnet/minecraft/class_2680;)Z"))
    private boolean coreprotect$logAmethystGrowth(class_3218 level, class_2338 pos, class_2680 state, Operation<Boolean> original) {
        class_2680 before = level.method_8320(pos);
        boolean changed = original.call(new Object[] { level, pos, state });
        if (changed) {
            // The after state is read back from the level rather than taken from the argument, so
            // the log records what the level holds once the call returns.
            FabricEnvironmentalEvents.logAmethystGrowthChange(level, pos, before, level.method_8320(pos));
        }
        return changed;
    }
}
