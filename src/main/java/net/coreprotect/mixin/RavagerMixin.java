/*
 * Wraps the class_3218.method_8651 call inside class_1584.method_6007 so that each block it
 * removes is logged as broken by "#ravager". The block's state is read before the original call
 * runs, because afterwards the position holds whatever replaced it. An entry is written only when
 * the call returns true, and that result is passed back unchanged.
 */
package net.coreprotect.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.coreprotect.event.FabricEnvironmentalEvents;
import net.minecraft.class_1297;
import net.minecraft.class_1584;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_3218;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(class_1584.class)
public abstract class RavagerMixin {
    @WrapOperation(
        method = "method_6007",
        at = @At(
            value = "INVOKE",
            target = "Lnet/minecraft/class_3218;method_8651(Lnet/minecraft/class_2338;ZLnet/minecraft/class_1297;)Z")
    )
    private boolean coreprotect$logRavagerDestroy(class_3218 level, class_2338 pos, boolean drop, class_1297 entity, Operation<Boolean> original) {
        class_2680 state = level.method_8320(pos);
        boolean destroyed = original.call(level, pos, drop, entity);

        if (destroyed) {
            FabricEnvironmentalEvents.logEntityBlockBreak(level, "#ravager", pos, state);
        }

        return destroyed;
    }
}
