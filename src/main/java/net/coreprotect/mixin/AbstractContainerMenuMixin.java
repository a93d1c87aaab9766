/*
 * Calls FabricContainerEvents.recordMenuAction with the player before the body of each method_7593
 * call on class_1703 runs, whatever the slot, button or click type.
 */
package net.coreprotect.mixin;

import net.coreprotect.event.FabricContainerEvents;
import net.minecraft.class_1657;
import net.minecraft.class_1703;
import net.minecraft.class_1713;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1703.class)
public abstract class AbstractContainerMenuMixin {
    @Inject(method = "method_7593", at = @At("HEAD"))
    private void coreprotect$recordContainerAction(int slotId, int button, class_1713 clickType, class_1657 player, CallbackInfo callbackInfo) {
        // Only the player is passed on; slotId, button and clickType are ignored.
        FabricContainerEvents.recordMenuAction(player);
    }
}
