/*
 * Targets class_1533 by name with remapping off and, at the head of the two-argument method_5643,
 * forwards each damage call with its source and amount to FabricEntityEvents.onDecorationHurt
 * before the method's own logic, leaving the return value untouched.
 */
package net.coreprotect.mixin;

import net.coreprotect.event.FabricEntityEvents;
import net.minecraft.class_1282;
import net.minecraft.class_1533;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(targets = "net/minecraft/class_1533", remap = false)
public abstract class ItemFrameHurt_v1_21Mixin {

    @Inject(method = "method_5643(Lnet/minecraft/class_1282;F)Z", at = @At("HEAD"), remap = false)
    private void coreprotect$recordDecorationDamage(class_1282 source, float amount, CallbackInfoReturnable<Boolean> cir) {
        FabricEntityEvents.onDecorationHurt((class_1533) (Object) this, source, amount);
    }

}
