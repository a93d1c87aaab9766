/*
 * Wraps each call to class_3218.method_8650 made inside class_1510.method_6821 and logs it as a
 * block break by "#enderdragon". The block state is read before the wrapped call runs. The log
 * entry is written only after that call returns true.
 */
package net.coreprotect.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.coreprotect.event.FabricEnvironmentalEvents;
import net.minecraft.class_1510;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_3218;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(class_1510.class)
public abstract class EnderDragonMixin {
    @WrapOperation(
            method = "method_6821",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/class_3218;method_8650(Lnet/minecraft/class_2338;Z)Z")
    )
    private boolean coreprotect$logDragonDestroy(class_3218 level, class_2338 pos, boolean moving, Operation<Boolean> original) {
        // The state is read before original.call so that the logged state is the one present
        // before the wrapped call acts on the position.
        class_2680 state = level.method_8320(pos);
        boolean removed = original.call(level, pos, moving);
        if (removed) {
            FabricEnvironmentalEvents.logEntityBlockBreak(level, "#enderdragon", pos, state);
        }
        // The wrapped call's result is returned unchanged, so logging never alters what
        // method_6821 sees.
        return removed;
    }
}
