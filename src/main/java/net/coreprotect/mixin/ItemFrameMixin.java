/*
 * Hooks the head of method_64397 on class_1533 and passes the entity, damage source and amount to
 * FabricEntityEvents.onDecorationHurt on every call, before the method decides anything. The level
 * argument is received but not used, and the return value is left untouched.
 */
package net.coreprotect.mixin;

import net.coreprotect.event.FabricEntityEvents;
import net.minecraft.class_1282;
import net.minecraft.class_1533;
import net.minecraft.class_3218;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1533.class)
public abstract class ItemFrameMixin {

    @Inject(method = "method_64397", at = @At("HEAD")) // hurtServer
    private void coreprotect$recordDecorationDamage(class_3218 level, class_1282 source, float amount, CallbackInfoReturnable<Boolean> cir) {
        FabricEntityEvents.onDecorationHurt((class_1533) (Object) this, source, amount);
    }

}
