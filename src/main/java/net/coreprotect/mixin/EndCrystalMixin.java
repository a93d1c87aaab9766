/*
 * Passes each call of class_1511's method_64397 to FabricEntityEvents.onDecorationHurt at HEAD,
 * before vanilla handles the damage. The plugin applies this wherever supports12111Api holds. The
 * level parameter matches the target signature but goes unused.
 */
package net.coreprotect.mixin;

import net.coreprotect.event.FabricEntityEvents;
import net.minecraft.class_1282;
import net.minecraft.class_1511;
import net.minecraft.class_3218;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1511.class)
public abstract class EndCrystalMixin {
    @Inject(method = "method_64397", at = @At("HEAD"))
    private void coreprotect$recordDecorationDamage(class_3218 level, class_1282 source, float amount, CallbackInfoReturnable<Boolean> cir) {
        FabricEntityEvents.onDecorationHurt((class_1511) (Object) this, source, amount);
    }
}
