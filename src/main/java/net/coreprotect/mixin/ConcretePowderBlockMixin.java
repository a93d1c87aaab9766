/*
 * Wraps the method_8652 call inside method_10127 on class_2292. When that call succeeds in a
 * class_3218 level, the change is logged through FabricEnvironmentalEvents.logBlockForm.
 */
package net.coreprotect.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.coreprotect.event.FabricEnvironmentalEvents;
import net.minecraft.class_1937;
import net.minecraft.class_2292;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_3218;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(class_2292.class)
public abstract class ConcretePowderBlockMixin {
    @WrapOperation(method = "method_10127", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_1937;method_8652(Lnet/minecraft/class_2338;Lnet/minecraft/class_2680;I)Z"))
    private boolean coreprotect$logLandingForm(class_1937 level, class_2338 pos, class_2680 state, int flags, Operation<Boolean> original) {
        // The prior state has to be read before the call, because afterwards the position already
        // holds the new one.
        class_2680 before = level.method_8320(pos);
        boolean changed = original.call(new Object[] { level, pos, state, flags });
        if (changed && level instanceof class_3218 serverLevel) {
            // The after state logged is the one requested from method_8652, not a fresh read of
            // the level.
            FabricEnvironmentalEvents.logBlockForm(serverLevel, pos, before, state);
        }
        return changed;
    }
}
