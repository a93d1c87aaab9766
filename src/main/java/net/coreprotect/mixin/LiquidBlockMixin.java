/*
 * Wraps the method_8501 call inside method_10316 so each block it sets is logged as a before/after
 * pair through FabricEnvironmentalEvents.logBlockForm. The wrapped call's result is returned
 * unchanged.
 */
package net.coreprotect.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.coreprotect.event.FabricEnvironmentalEvents;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2404;
import net.minecraft.class_2680;
import net.minecraft.class_3218;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(class_2404.class)
public abstract class LiquidBlockMixin {

    @WrapOperation(
            method = "method_10316", // shouldSpreadLiquid
            at = @At(value = "INVOKE", target = "Lnet/minecraft/class_1937;method_8501(Lnet/minecraft/class_2338;Lnet/minecraft/class_2680;)Z") // setBlockAndUpdate
    )
    private boolean coreprotect$logBlockForm(
            class_1937 level,
            class_2338 pos,
            class_2680 state,
            Operation<Boolean> original
    ) {
        // Must be read before the original call, because afterwards the position already holds the
        // new state.
        class_2680 before = level.method_8320(pos); // getBlockState
        boolean changed = original.call(level, pos, state);
        // Logs only when the set reported a change and the level is a class_3218; any other level
        // passes through without logging.
        if (changed && level instanceof class_3218 serverLevel) {
            FabricEnvironmentalEvents.logBlockForm(serverLevel, pos, before, state);
        }
        return changed;
    }

}
