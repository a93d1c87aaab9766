/*
 * Does the same before/after furnace logging as AbstractFurnaceBlockEntityMixin, but for the
 * method_31651 signature whose first parameter is a class_1937. Both the mixin and the injection
 * are located by raw names with remapping turned off. HEAD pushes a snapshot of the block entity's
 * automation items onto a per-thread stack, and RETURN pops it and logs the difference under
 * "#furnace". Logging happens only for class_3218 levels.
 */
package net.coreprotect.mixin;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

import net.coreprotect.event.FabricContainerEvents;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2609;
import net.minecraft.class_2680;
import net.minecraft.class_3218;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "net/minecraft/class_2609", remap = false)
public abstract class AbstractFurnaceBlockEntity_v1_21Mixin {
    @Unique
    private static final ThreadLocal<Deque<List<FabricContainerEvents.AutomationItem>>> coreprotect$furnaceBefore = ThreadLocal.withInitial(ArrayDeque::new);

    /**
     * The full descriptor pins the overload that takes a class_1937, so with remap=false the
     * target must match this signature literally.
     */
    @Inject(method = "method_31651(Lnet/minecraft/class_1937;Lnet/minecraft/class_2338;Lnet/minecraft/class_2680;Lnet/minecraft/class_2609;)V", at = @At("HEAD"), remap = false)
    private static void coreprotect$captureFurnaceBefore(class_1937 level, class_2338 pos, class_2680 state, class_2609 blockEntity, CallbackInfo callbackInfo) {
        coreprotect$furnaceBefore.get().push(FabricContainerEvents.snapshotAutomationItems(blockEntity));
    }

    @Inject(method = "method_31651(Lnet/minecraft/class_1937;Lnet/minecraft/class_2338;Lnet/minecraft/class_2680;Lnet/minecraft/class_2609;)V", at = @At("RETURN"), remap = false)
    private static void coreprotect$recordFurnaceChange(class_1937 level, class_2338 pos, class_2680 state, class_2609 blockEntity, CallbackInfo callbackInfo) {
        Deque<List<FabricContainerEvents.AutomationItem>> snapshots = coreprotect$furnaceBefore.get();
        // If RETURN finds no pending HEAD snapshot, the change is logged against an empty list.
        List<FabricContainerEvents.AutomationItem> before = snapshots.isEmpty() ? List.of() : snapshots.pop();
        if (snapshots.isEmpty()) {
            // Clearing the drained deque leaves no state for this thread between calls.
            coreprotect$furnaceBefore.remove();
        }
        // The snapshot is popped before this check, so a level that is not a class_3218 still
        // consumes it and the stack stays balanced.
        if (level instanceof class_3218 serverLevel) {
            FabricContainerEvents.logAutomatedContainerChange(serverLevel, pos, state, blockEntity, "#furnace", before);
        }
    }
}
