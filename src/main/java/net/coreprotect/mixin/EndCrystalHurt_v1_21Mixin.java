/*
 * Sends each call of class_1511's method_5643 to FabricEntityEvents.onDecorationHurt at HEAD,
 * before vanilla handles the damage. Names are matched as written, and the plugin applies this
 * only before 1.21.11.
 */
package net.coreprotect.mixin;

import net.coreprotect.event.FabricEntityEvents;
import net.minecraft.class_1282;
import net.minecraft.class_1511;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(targets = "net/minecraft/class_1511", remap = false)
public abstract class EndCrystalHurt_v1_21Mixin {
    @Inject(method = "method_5643(Lnet/minecraft/class_1282;F)Z", at = @At("HEAD"), remap = false)
    private void coreprotect$recordDecorationDamage(class_1282 source, float amount, CallbackInfoReturnable<Boolean> cir) {
        // The cast goes through Object because the mixin class is not declared a subtype of
        // class_1511.
        FabricEntityEvents.onDecorationHurt((class_1511) (Object) this, source, amount);
    }
}
