/*
 * Records what a call to class_2358.method_9588 changed around a position. At the head, the result
 * of FabricEnvironmentalEvents.snapshotFireArea is pushed onto a per-thread stack. At the return,
 * the matching snapshot is popped and passed with the level to logFireChanges. Pushes and pops
 * pair up in nesting order, so nested calls on one thread each receive the snapshot their own head
 * took.
 */
package net.coreprotect.mixin;

import net.coreprotect.event.FabricEnvironmentalEvents;
import net.minecraft.class_2338;
import net.minecraft.class_2358;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_5819;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_2358.class)
public abstract class FireBlockMixin {
    /**
     * A stack is used instead of a single slot so that a nested method_9588 call on the same
     * thread does not overwrite an outer call's snapshot.
     */
    @Unique
    private static final ThreadLocal<java.util.Deque<java.util.Map<class_2338, class_2680>>> coreprotect$fireBefore = ThreadLocal.withInitial(java.util.ArrayDeque::new);

    @Inject(method = "method_9588", at = @At("HEAD"))
    private void coreprotect$captureFireBefore(class_2680 state, class_3218 level, class_2338 pos, class_5819 random, CallbackInfo ci) {
        coreprotect$fireBefore.get().push(FabricEnvironmentalEvents.snapshotFireArea(level, pos));
    }

    @Inject(method = "method_9588", at = @At("RETURN"))
    private void coreprotect$recordFireChanges(class_2680 state, class_3218 level, class_2338 pos, class_5819 random, CallbackInfo ci) {
        java.util.Deque<java.util.Map<class_2338, class_2680>> snapshots = coreprotect$fireBefore.get();
        // If the stack is empty, an empty map is used, so logFireChanges still runs. When the
        // outermost call has popped its entry, the ThreadLocal is removed instead of keeping an
        // empty deque for the thread.
        java.util.Map<class_2338, class_2680> before = snapshots.isEmpty() ? java.util.Map.of() : snapshots.pop();
        if (snapshots.isEmpty()) {
            coreprotect$fireBefore.remove();
        }
        FabricEnvironmentalEvents.logFireChanges(level, before);
    }
}
