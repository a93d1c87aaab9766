/*
 * Targets class_1309 by name with remapping off and hooks the head of the two-argument
 * method_5643. Only when the entity is a class_1531 are the entity, source and amount passed to
 * FabricEntityEvents.onDecorationHurt. Every other entity is ignored and the return value is never
 * altered.
 */
package net.coreprotect.mixin;

import net.coreprotect.event.FabricEntityEvents;
import net.minecraft.class_1282;
import net.minecraft.class_1309;
import net.minecraft.class_1531;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(targets = "net/minecraft/class_1309", remap = false)
public abstract class LivingEntityHurt_v1_21Mixin {

    @Inject(method = "method_5643(Lnet/minecraft/class_1282;F)Z", at = @At("HEAD"), remap = false)
    private void coreprotect$recordDecorationDamage(class_1282 source, float amount, CallbackInfoReturnable<Boolean> cir) {
        class_1309 entity = (class_1309) (Object) this;
        if (entity instanceof class_1531) {
            FabricEntityEvents.onDecorationHurt(entity, source, amount);
        }
    }

}
