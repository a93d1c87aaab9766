/*
 * Logs changes made to a class_2362 block by method_55765 and method_55766. Both inject at the
 * return and pass their incoming state argument as the before value to one shared helper. The
 * helper reads the block at the same position afterwards and logs the pair only if the two differ.
 * No head capture is needed, because the state argument already holds the value the call started
 * with.
 */
package net.coreprotect.mixin;

import net.coreprotect.event.FabricBlockEvents;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2362;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3965;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_2362.class)
public abstract class FlowerPotBlockMixin {
    @Inject(method = "method_55765", at = @At("RETURN"))
    private void coreprotect$logPottedPlantPlace(class_1799 stack,
                                                 class_2680 state,
                                                 class_1937 level,
                                                 class_2338 pos,
                                                 class_1657 player,
                                                 class_1268 hand,
                                                 class_3965 hitResult,
                                                 CallbackInfoReturnable<class_1269> cir) {
        // This runs on every return, including paths that changed nothing. The equality check in
        // the helper filters those out.
        coreprotect$logFlowerPotChange(state, level, pos, player);
    }

    @Inject(method = "method_55766", at = @At("RETURN"))
    private void coreprotect$logPottedPlantRemove(class_2680 state,
                                                  class_1937 level,
                                                  class_2338 pos,
                                                  class_1657 player,
                                                  class_3965 hitResult,
                                                  CallbackInfoReturnable<class_1269> cir) {
        coreprotect$logFlowerPotChange(state, level, pos, player);
    }

    /**
     * Only the level type, pos and before are guarded. player is passed through to
     * logFlowerPotChange as received.
     */
    private static void coreprotect$logFlowerPotChange(class_2680 before, class_1937 level, class_2338 pos, class_1657 player) {
        if (!(level instanceof class_3218 serverLevel) || pos == null || before == null) {
            return;
        }

        class_2680 after = serverLevel.method_8320(pos);
        // Compares the states with equals, so an interaction that leaves the block as it was logs
        // nothing.
        if (!before.equals(after)) {
            FabricBlockEvents.logFlowerPotChange(serverLevel, player, pos, before, after);
        }
    }
}
