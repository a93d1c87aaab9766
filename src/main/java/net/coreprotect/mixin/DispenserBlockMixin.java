/*
 * Wraps the dispense method of the two target blocks so that a dispense is recorded as one unit.
 * The HEAD hook snapshots the container and the block at the computed target position. The wrapped
 * behavior call reports the stack being dispensed, and the RETURN hook finishes the record. The
 * three calls into FabricDispenseEvents must come in this order for the same dispense: begin,
 * capture, then complete.
 */
package net.coreprotect.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import java.util.List;

import net.coreprotect.event.FabricContainerEvents;
import net.coreprotect.event.FabricDispenseEvents;
import net.minecraft.class_1263;
import net.minecraft.class_1799;
import net.minecraft.class_2315;
import net.minecraft.class_2325;
import net.minecraft.class_2338;
import net.minecraft.class_2342;
import net.minecraft.class_2350;
import net.minecraft.class_2357;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_3218;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin({ class_2315.class, class_2325.class })
public abstract class DispenserBlockMixin {
    @Inject(method = "method_10012", at = @At("HEAD"))
    private void coreprotect$captureDispenseBefore(class_3218 level, class_2680 state, class_2338 pos, CallbackInfo ci) {
        // A null level or pos, or a block entity that is not a class_1263, leaves the snapshot as
        // the empty list. beginDispense is still called, so completeDispense at RETURN has a
        // record to close.
        class_2586 blockEntity = level != null && pos != null ? level.method_8321(pos) : null;
        List<FabricContainerEvents.AutomationItem> items = List.of();
        if (blockEntity instanceof class_1263 container) {
            items = FabricContainerEvents.snapshotAutomationItems(container);
        }
        class_2338 targetPos = dispenseTarget(pos, state);
        class_2680 targetState = level != null && targetPos != null ? level.method_8320(targetPos) : null;
        FabricDispenseEvents.beginDispense(level, pos, state, items, targetPos, targetState);
    }

    @WrapOperation(method = "method_10012", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_2357;dispense(Lnet/minecraft/class_2342;Lnet/minecraft/class_1799;)Lnet/minecraft/class_1799;"))
    private class_1799 coreprotect$captureDispensedItem(class_2357 behavior, class_2342 source, class_1799 stack, Operation<class_1799> original) {
        // The stack is reported before original runs, so it is seen as it was before the behavior
        // acted on it.
        FabricDispenseEvents.captureDispensedItem(stack);
        return original.call(behavior, source, stack);
    }

    @Inject(method = "method_10012", at = @At("RETURN"))
    private void coreprotect$recordDispenseChange(class_3218 level, class_2680 state, class_2338 pos, CallbackInfo ci) {
        FabricDispenseEvents.completeDispense(level, pos, state);
    }

    private static class_2338 dispenseTarget(class_2338 pos, class_2680 state) {
        // Returns null when the state lacks the field_10918 property, which also makes targetState
        // null at HEAD.
        if (pos == null || state == null || !state.method_28498(class_2315.field_10918)) {
            return null;
        }

        class_2350 direction = state.method_11654(class_2315.field_10918);
        return direction == null ? null : pos.method_10093(direction).method_10062();
    }
}
