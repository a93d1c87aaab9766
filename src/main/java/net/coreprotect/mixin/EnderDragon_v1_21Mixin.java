/*
 * Logs block breaks by "#enderdragon" for each class_1937.method_8650 call made inside method_6821
 * of the class named by the string "net/minecraft/class_1510". Remapping is turned off on the
 * mixin, the method and the call target, so all three names are matched exactly as written. The
 * state is read before the call, and a break is logged only when the call returns true.
 */
package net.coreprotect.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.coreprotect.event.FabricEnvironmentalEvents;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_3218;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(targets = "net/minecraft/class_1510", remap = false)
public abstract class EnderDragon_v1_21Mixin {
    @WrapOperation(
            method = "method_6821",
            remap = false,
            at = @At(value = "INVOKE", remap = false, target = "Lnet/minecraft/class_1937;method_8650(Lnet/minecraft/class_2338;Z)Z")
    )
    private boolean coreprotect$logDragonDestroy(class_1937 level, class_2338 pos, boolean moving, Operation<Boolean> original) {
        class_2680 state = level.method_8320(pos);
        boolean removed = original.call(level, pos, moving);
        // The wrapped call takes a class_1937, but the logger needs a class_3218. On any other
        // level type a successful removal is not logged.
        if (removed && level instanceof class_3218 serverLevel) {
            FabricEnvironmentalEvents.logEntityBlockBreak(serverLevel, "#enderdragon", pos, state);
        }
        return removed;
    }
}
