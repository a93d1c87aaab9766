/*
 * Snapshots a container's contents at the head of method_72437 and method_72441, then at their
 * return hands that snapshot to logAutomatedContainerChange, attributed to "#copper_golem".
 * Snapshots are kept on a per-thread stack, so nested calls pair each return with its own head.
 * Every head pushes exactly one entry, which is empty when the mob is not a class_11573 or the
 * container is null. This keeps pushes and pops balanced whether or not anything ends up being
 * logged.
 */
package net.coreprotect.mixin;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

import net.coreprotect.event.FabricContainerEvents;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(net.minecraft.class_11568.class)
public abstract class TransportItemsBetweenContainersMixin {
    /**
     * Per-thread stack of before-snapshots, where a head push and the matching return pop bracket
     * one call. It is last in, first out: a nested call's snapshot is popped before the outer
     * call's snapshot.
     */
    @Unique
    private static final ThreadLocal<Deque<List<FabricContainerEvents.AutomationItem>>> coreprotect$copperGolemBefore = ThreadLocal.withInitial(ArrayDeque::new);

    @Inject(method = "method_72437", at = @At("HEAD"))
    private void coreprotect$captureCopperGolemPickup(net.minecraft.class_1314 mob, net.minecraft.class_1263 container, CallbackInfo callbackInfo) {
        coreprotect$captureCopperGolemContainer(mob, container);
    }

    @Inject(method = "method_72437", at = @At("RETURN"))
    private void coreprotect$logCopperGolemPickup(net.minecraft.class_1314 mob, net.minecraft.class_1263 container, CallbackInfo callbackInfo) {
        coreprotect$logCopperGolemContainer(mob, container);
    }

    @Inject(method = "method_72441", at = @At("HEAD"))
    private void coreprotect$captureCopperGolemDrop(net.minecraft.class_1314 mob, net.minecraft.class_1263 container, CallbackInfo callbackInfo) {
        coreprotect$captureCopperGolemContainer(mob, container);
    }

    @Inject(method = "method_72441", at = @At("RETURN"))
    private void coreprotect$logCopperGolemDrop(net.minecraft.class_1314 mob, net.minecraft.class_1263 container, CallbackInfo callbackInfo) {
        coreprotect$logCopperGolemContainer(mob, container);
    }

    @Unique
    private static void coreprotect$captureCopperGolemContainer(net.minecraft.class_1314 mob, net.minecraft.class_1263 container) {
        if (!(mob instanceof net.minecraft.class_11573) || container == null) {
            // An empty placeholder is still pushed so that the return hook's pop stays paired with
            // this call.
            coreprotect$copperGolemBefore.get().push(List.of());
            return;
        }

        coreprotect$copperGolemBefore.get().push(FabricContainerEvents.snapshotAutomationItems(container));
    }

    @Unique
    private static void coreprotect$logCopperGolemContainer(net.minecraft.class_1314 mob, net.minecraft.class_1263 container) {
        Deque<List<FabricContainerEvents.AutomationItem>> snapshots = coreprotect$copperGolemBefore.get();
        // An empty stack yields an empty before-list instead of throwing, which covers a return
        // that has no matching head.
        List<FabricContainerEvents.AutomationItem> before = snapshots.isEmpty() ? List.of() : snapshots.pop();
        // Once the stack drains, the ThreadLocal value is removed so no deque stays attached to
        // the thread between calls. The next get recreates one through withInitial.
        if (snapshots.isEmpty()) {
            coreprotect$copperGolemBefore.remove();
        }

        // Logging requires a class_11573 mob and a container that is a class_2586 for which
        // method_11002 is true. The snapshot has already been popped, so this early return still
        // keeps the stack balanced.
        if (!(mob instanceof net.minecraft.class_11573) || !(container instanceof net.minecraft.class_2586 blockEntity) || !blockEntity.method_11002()) {
            return;
        }

        net.minecraft.class_1937 level = blockEntity.method_10997();
        if (!(level instanceof net.minecraft.class_3218 serverLevel)) {
            return;
        }

        net.minecraft.class_2338 pos = blockEntity.method_11016();
        net.minecraft.class_2680 state = serverLevel.method_8320(pos);
        // The position and state come from the block entity and its level rather than from the
        // mob, so the log is keyed to the container's block.
        FabricContainerEvents.logAutomatedContainerChange(serverLevel, pos, state, container, "#copper_golem", before);
    }
}
