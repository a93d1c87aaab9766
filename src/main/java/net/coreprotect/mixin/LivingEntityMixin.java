/*
 * Adds two HEAD hooks on class_1309. method_6078 passes every entity and its damage source to
 * FabricEntityEvents.logEntityDeath before the method body runs. method_6045 logs a stack through
 * FabricItemEvents.logBreakAt, but only when the entity is a server player and the stack is
 * non-null and non-empty.
 */
package net.coreprotect.mixin;

import net.coreprotect.event.FabricEntityEvents;
import net.coreprotect.event.FabricItemEvents;
import net.minecraft.class_1282;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_3222;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1309.class)
public abstract class LivingEntityMixin {

    @Inject(method = "method_6078", at = @At("HEAD")) // die
    private void coreprotect$recordEntityDeath(class_1282 source, CallbackInfo ci) {
        FabricEntityEvents.logEntityDeath((class_1309) (Object) this, source);
    }

    @Inject(method = "method_6045", at = @At("HEAD"))
    private void coreprotect$recordItemBreak(class_1799 stack, CallbackInfo ci) {
        if (!((Object) this instanceof class_3222 player) || stack == null || stack.method_7960()) { // isEmpty
            return;
        }

        // Exactly one item is logged whatever the stack's count; a stack of 3 is logged as 1.
        FabricItemEvents.logBreakAt(player, stack.method_46651(1)); // copyWithCount
    }

}
