/*
 * Hooks the head of method_64397 on class_1309 and forwards the entity, source and amount to
 * FabricEntityEvents.onDecorationHurt, but only when the entity is a class_1531. The level
 * parameter is unused. Calls on other entities return immediately with the original behaviour
 * unchanged.
 */
package net.coreprotect.mixin;

import net.coreprotect.event.FabricEntityEvents;
import net.minecraft.class_1282;
import net.minecraft.class_1309;
import net.minecraft.class_1531;
import net.minecraft.class_3218;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1309.class)
public abstract class LivingEntityHurt_v1_21_11Mixin {

    @Inject(method = "method_64397", at = @At("HEAD")) // hurtServer
    private void coreprotect$recordDecorationDamage(class_3218 level, class_1282 source, float amount, CallbackInfoReturnable<Boolean> cir) {
        class_1309 entity = (class_1309) (Object) this;
        if (entity instanceof class_1531) {
            FabricEntityEvents.onDecorationHurt(entity, source, amount);
        }
    }

}
