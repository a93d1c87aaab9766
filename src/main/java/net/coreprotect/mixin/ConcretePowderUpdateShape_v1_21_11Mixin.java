/*
 * Logs through FabricEnvironmentalEvents.logBlockForm whenever method_9559 on class_2292 returns a
 * state different from the one it was given. The result is read at RETURN and is not altered.
 */
package net.coreprotect.mixin;

import net.coreprotect.event.FabricEnvironmentalEvents;
import net.minecraft.class_10225;
import net.minecraft.class_2292;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_4538;
import net.minecraft.class_5819;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_2292.class)
public abstract class ConcretePowderUpdateShape_v1_21_11Mixin {
    @Inject(method = "method_9559", at = @At("RETURN"))
    private void coreprotect$logNeighborForm(class_2680 state, class_4538 level, class_10225 scheduledTickAccess, class_2338 pos, class_2350 direction, class_2338 neighborPos, class_2680 neighborState, class_5819 random, CallbackInfoReturnable<class_2680> callbackInfo) {
        class_2680 after = callbackInfo.getReturnValue();
        // A null result, or one equal to the input state, counts as no change. A class_4538 that
        // is not a class_3218 is skipped.
        if (after != null && !after.equals(state) && level instanceof class_3218 serverLevel) {
            FabricEnvironmentalEvents.logBlockForm(serverLevel, pos, state, after);
        }
    }
}
