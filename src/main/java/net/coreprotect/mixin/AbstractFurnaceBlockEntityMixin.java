/*
 * Brackets each call of the static method_31651 on class_2609 with a before snapshot and an after
 * log. The HEAD hook pushes FabricContainerEvents.snapshotAutomationItems of the block entity onto
 * a per-thread stack. The RETURN hook pops that snapshot and hands it to
 * logAutomatedContainerChange, tagged "#furnace".
 */
package net.coreprotect.mixin;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

import net.coreprotect.event.FabricContainerEvents;
import net.minecraft.class_2338;
import net.minecraft.class_2609;
import net.minecraft.class_2680;
import net.minecraft.class_3218;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_2609.class)
public abstract class AbstractFurnaceBlockEntityMixin {
    /**
     * A stack keeps each RETURN paired with its own HEAD snapshot if calls nest on one thread, and
     * the ThreadLocal keeps snapshots from different threads apart.
     */
    @Unique
    private static final ThreadLocal<Deque<List<FabricContainerEvents.AutomationItem>>> coreprotect$furnaceBefore = ThreadLocal.withInitial(ArrayDeque::new);

    @Inject(method = "method_31651", at = @At("HEAD"))
    private static void coreprotect$captureFurnaceBefore(class_3218 level, class_2338 pos, class_2680 state, class_2609 blockEntity, CallbackInfo callbackInfo) {
        coreprotect$furnaceBefore.get().push(FabricContainerEvents.snapshotAutomationItems(blockEntity));
    }

    @Inject(method = "method_31651", at = @At("RETURN"))
    private static void coreprotect$recordFurnaceChange(class_3218 level, class_2338 pos, class_2680 state, class_2609 blockEntity, CallbackInfo callbackInfo) {
        Deque<List<FabricContainerEvents.AutomationItem>> snapshots = coreprotect$furnaceBefore.get();
        // If no snapshot is pending, the change is logged against an empty before list.
        List<FabricContainerEvents.AutomationItem> before = snapshots.isEmpty() ? List.of() : snapshots.pop();
        if (snapshots.isEmpty()) {
            // Removing the drained deque leaves no per-thread state behind between calls.
            coreprotect$furnaceBefore.remove();
        }
        FabricContainerEvents.logAutomatedContainerChange(level, pos, state, blockEntity, "#furnace", before);
    }
}
