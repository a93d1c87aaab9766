/*
 * Brackets each run of the crafter's method_54481 with a before/after view of its items. The HEAD
 * hook pushes a snapshot onto a per-thread stack. The RETURN hook pops that snapshot and hands it,
 * tagged "#crafter", to FabricContainerEvents.logAutomatedContainerChange. The pop happens
 * whatever the level type, which keeps pushes and pops paired.
 */
package net.coreprotect.mixin;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

import net.coreprotect.event.FabricContainerEvents;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_8887;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_8887.class)
public abstract class CrafterBlockEntityMixin {
    // Stack of snapshots so nested calls on the same thread pair up correctly
    @Unique
    private static final ThreadLocal<Deque<List<FabricContainerEvents.AutomationItem>>> coreprotect$crafterBefore = ThreadLocal
            .withInitial(ArrayDeque::new);

    @Inject(method = "method_54481", at = @At("HEAD"))
    private static void coreprotect$captureCrafterBefore(class_1937 level, class_2338 pos, class_2680 state,
            class_8887 crafter, CallbackInfo ci) {
        coreprotect$crafterBefore.get().push(FabricContainerEvents.snapshotAutomationItems(crafter));
    }

    @Inject(method = "method_54481", at = @At("RETURN"))
    private static void coreprotect$recordCrafterChange(class_1937 level, class_2338 pos, class_2680 state,
            class_8887 crafter, CallbackInfo ci) {
        Deque<List<FabricContainerEvents.AutomationItem>> snapshots = coreprotect$crafterBefore.get();
        // An empty stack means there is no matching HEAD snapshot, so the change is compared
        // against an empty item list.
        List<FabricContainerEvents.AutomationItem> before = snapshots.isEmpty() ? List.of() : snapshots.pop();
        if (snapshots.isEmpty()) {
            // Dropping the thread's deque once it is empty frees it; the next HEAD call gets a
            // fresh one through withInitial.
            coreprotect$crafterBefore.remove();
        }

        // Only server levels are logged; client-side runs have still popped their snapshot above.
        if (level instanceof class_3218 serverLevel) {
            FabricContainerEvents.logAutomatedContainerChange(serverLevel, pos, state, crafter, "#crafter", before);
        }
    }
}
