/*
 * Logs item movement by class_2614 through two head/return pairs, each with its own per-thread
 * deque. For the static method_11260, the head pushes the method_7972 result of the stack
 * argument. The return pops it and passes it, with the source, the destination and the returned
 * stack, to logHopperMove. For method_11247, the head pushes the method_7972 result of the item
 * entity's method_6983 stack. logHopperItemPickup then runs only when method_7960 is false for
 * that value. Because every head pushes exactly one entry, nested calls on a thread pop the entry
 * their own head pushed.
 */
package net.coreprotect.mixin;

import net.coreprotect.event.FabricContainerEvents;
import net.minecraft.class_1263;
import net.minecraft.class_1542;
import net.minecraft.class_1799;
import net.minecraft.class_2350;
import net.minecraft.class_2614;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_2614.class)
public abstract class HopperBlockEntityMixin {
    /**
     * This deque pairs method_11260 heads with their returns, holding one entry per active call on
     * the current thread.
     */
    @Unique
    private static final ThreadLocal<java.util.Deque<class_1799>> coreprotect$hopperMoveBefore = ThreadLocal.withInitial(java.util.ArrayDeque::new);
    /**
     * This separate deque serves method_11247, so the two methods' snapshots never mix even when
     * one calls the other.
     */
    @Unique
    private static final ThreadLocal<java.util.Deque<class_1799>> coreprotect$hopperPickupBefore = ThreadLocal.withInitial(java.util.ArrayDeque::new);

    @Inject(method = "method_11260", at = @At("HEAD"))
    private static void coreprotect$captureMoveBefore(class_1263 source,
                                                      class_1263 destination,
                                                      class_1799 stack,
                                                      class_2350 direction,
                                                      CallbackInfoReturnable<class_1799> cir) {
        // A null stack pushes field_8037, so every head pushes one entry and its return always has
        // one to pop.
        coreprotect$hopperMoveBefore.get().push(stack == null ? class_1799.field_8037 : stack.method_7972());
    }

    @Inject(method = "method_11260", at = @At("RETURN"))
    private static void coreprotect$recordMove(class_1263 source,
                                               class_1263 destination,
                                               class_1799 stack,
                                               class_2350 direction,
                                               CallbackInfoReturnable<class_1799> cir) {
        java.util.Deque<class_1799> snapshots = coreprotect$hopperMoveBefore.get();
        // Popping falls back to field_8037 if no entry exists. Once the deque empties after the
        // outermost call, the ThreadLocal is removed.
        class_1799 before = snapshots.isEmpty() ? class_1799.field_8037 : snapshots.pop();
        if (snapshots.isEmpty()) {
            coreprotect$hopperMoveBefore.remove();
        }
        // logHopperMove receives both what was offered before the call and the class_1799 that
        // method_11260 returned.
        FabricContainerEvents.logHopperMove(source, destination, before, cir.getReturnValue());
    }

    @Inject(method = "method_11247", at = @At("HEAD"))
    private static void coreprotect$captureItemPickupBefore(class_1263 container,
                                                            class_1542 itemEntity,
                                                            CallbackInfoReturnable<Boolean> cir) {
        // A null item entity, or one whose method_6983 stack gives method_7960 true, yields
        // field_8037, which the return side treats as nothing to log.
        class_1799 before = itemEntity != null && !itemEntity.method_6983().method_7960()
                ? itemEntity.method_6983().method_7972() : class_1799.field_8037;
        coreprotect$hopperPickupBefore.get().push(before);
    }

    @Inject(method = "method_11247", at = @At("RETURN"))
    private static void coreprotect$recordItemPickup(class_1263 container,
                                                     class_1542 itemEntity,
                                                     CallbackInfoReturnable<Boolean> cir) {
        java.util.Deque<class_1799> snapshots = coreprotect$hopperPickupBefore.get();
        class_1799 before = snapshots.isEmpty() ? class_1799.field_8037 : snapshots.pop();
        if (snapshots.isEmpty()) {
            coreprotect$hopperPickupBefore.remove();
        }
        // The deque is popped before this check, so pairing stays intact even when logging is
        // skipped for a value where method_7960 is true.
        if (before.method_7960()) {
            return;
        }
        // Only the before value is passed here. The Boolean returned by method_11247 is not
        // consulted.
        FabricContainerEvents.logHopperItemPickup(container, itemEntity, before);
    }
}
