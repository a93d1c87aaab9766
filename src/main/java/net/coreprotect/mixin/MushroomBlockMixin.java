/*
 * Logs blocks changed by method_10349. At HEAD it pushes a snapshot of the area around pos, taken
 * by snapshotBlockArea with arguments 8, 1 and 12, onto a per-thread stack. At RETURN it pops that
 * snapshot. If the method returned true and FabricBonemealEvents reports no bone meal being
 * applied, the snapshot goes to logMushroomGrowthChanges. The stack pairs nested calls last-in,
 * first-out, so each RETURN gets its own snapshot.
 */
package net.coreprotect.mixin;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Map;

import net.coreprotect.event.FabricBonemealEvents;
import net.coreprotect.event.FabricEnvironmentalEvents;
import net.minecraft.class_2338;
import net.minecraft.class_2420;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_5819;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_2420.class)
public abstract class MushroomBlockMixin {

    /**
     * Per-thread, so calls on different threads never share snapshots.
     */
    @Unique
    private static final ThreadLocal<Deque<Map<class_2338, class_2680>>> coreprotect$mushroomBefore =
            ThreadLocal.withInitial(ArrayDeque::new);

    @Inject(method = "method_10349", at = @At("HEAD")) // growMushroom
    private void coreprotect$captureMushroomBefore(class_3218 level, class_2338 pos, class_2680 state, class_5819 random, CallbackInfoReturnable<Boolean> cir) {
        coreprotect$mushroomBefore.get().push(FabricEnvironmentalEvents.snapshotBlockArea(level, pos, 8, 1, 12));
    }

    @Inject(method = "method_10349", at = @At("RETURN")) // growMushroom
    private void coreprotect$recordMushroomGrowth(class_3218 level, class_2338 pos, class_2680 state, class_5819 random, CallbackInfoReturnable<Boolean> cir) {
        Deque<Map<class_2338, class_2680>> snapshots = coreprotect$mushroomBefore.get();
        // An empty stack yields an empty map instead of throwing on pop.
        Map<class_2338, class_2680> before = snapshots.isEmpty() ? Map.of() : snapshots.pop();
        // Once the outermost call is done, the thread-local is dropped so no empty deque stays
        // attached to the thread.
        if (snapshots.isEmpty()) {
            coreprotect$mushroomBefore.remove();
        }

        // The pop above happens before this check, so a false result or a bone-meal growth still
        // discards its snapshot rather than leaving it for a later call.
        if (!cir.getReturnValueZ() || FabricBonemealEvents.isApplyingBonemeal()) {
            return;
        }

        FabricEnvironmentalEvents.logMushroomGrowthChanges(level, pos, before);
    }

}
