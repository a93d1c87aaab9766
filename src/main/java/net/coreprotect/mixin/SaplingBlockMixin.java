/*
 * Logs the block changes made by class_2473.method_10507, except while bonemeal is being applied.
 * The HEAD hook pushes a snapshot of the surrounding area onto a per-thread stack. The RETURN hook
 * pops that snapshot and passes it to logTreeGrowthChanges. A stack is used instead of a single
 * slot so that snapshots stay paired with their calls if the method is entered again on the same
 * thread before it returns.
 */
package net.coreprotect.mixin;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Map;

import net.coreprotect.event.FabricBonemealEvents;
import net.coreprotect.event.FabricEnvironmentalEvents;
import net.minecraft.class_2338;
import net.minecraft.class_2473;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_5819;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_2473.class)
public abstract class SaplingBlockMixin {
    /**
     * The thread-local is removed once its deque empties, so no deque is left attached to the
     * thread between calls.
     */
    @Unique
    private static final ThreadLocal<Deque<Map<class_2338, class_2680>>> coreprotect$treeBefore = ThreadLocal.withInitial(ArrayDeque::new);

    @Inject(method = "method_10507", at = @At("HEAD"))
    private void coreprotect$captureTreeBefore(class_3218 level, class_2338 pos, class_2680 state, class_5819 random, CallbackInfo ci) {
        // At stage 0 the sapling only advances its stage, so no area snapshot is taken.
        if (state.method_11654(class_2473.field_11476) == 0) {
            coreprotect$treeBefore.get().push(Map.of());
        } else {
            coreprotect$treeBefore.get().push(FabricEnvironmentalEvents.snapshotBlockArea(level, pos, 8, 1, 32));
        }
    }

    @Inject(method = "method_10507", at = @At("RETURN"))
    private void coreprotect$recordTreeGrowth(class_3218 level, class_2338 pos, class_2680 state, class_5819 random, CallbackInfo ci) {
        Deque<Map<class_2338, class_2680>> snapshots = coreprotect$treeBefore.get();
        // An empty stack yields an empty map instead of throwing, for example when a RETURN runs
        // without a matching push.
        Map<class_2338, class_2680> before = snapshots.isEmpty() ? Map.of() : snapshots.pop();
        if (snapshots.isEmpty()) {
            coreprotect$treeBefore.remove();
        }

        // The snapshot has already been popped above, so skipping growth caused by bonemeal leaves
        // no entry behind on the stack.
        if (FabricBonemealEvents.isApplyingBonemeal()) {
            return;
        }

        FabricEnvironmentalEvents.logTreeGrowthChanges(level, pos, before);
    }
}
