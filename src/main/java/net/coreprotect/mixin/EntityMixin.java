/*
 * At the head of class_1297.method_5650, before any of its own code runs, every call passes the
 * entity and its class_5529 reason to FabricEntityEvents.logUnhandledRemoval.
 */
package net.coreprotect.mixin;

import net.coreprotect.event.FabricEntityEvents;
import net.minecraft.class_1297;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1297.class)
public abstract class EntityMixin {
    @Inject(method = "method_5650", at = @At("HEAD"))
    private void coreprotect$logUnhandledRollbackEntityRemoval(class_1297.class_5529 reason, CallbackInfo ci) {
        // The double cast turns the mixin's this into class_1297, a type the mixin class does not
        // itself extend.
        FabricEntityEvents.logUnhandledRemoval((class_1297) (Object) this, reason);
    }
}
