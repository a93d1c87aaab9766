/*
 * Logs crafting done through class_1734 by server players: each ingredient in field_7870 is logged
 * as destroyed and the result as created. method_7678 stores the stack and amount it receives.
 * method_7667 falls back on that stored pair when its own crafted stack is empty, then clears it.
 * The result count prefers field_7869 when it is positive. Ingredient counts are scaled by how
 * many crafts that result stands for.
 */
package net.coreprotect.mixin;

import net.coreprotect.event.FabricItemEvents;
import net.minecraft.class_1657;
import net.minecraft.class_1734;
import net.minecraft.class_1799;
import net.minecraft.class_3222;
import net.minecraft.class_8566;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1734.class)
public abstract class ResultSlotMixin {
    @Shadow
    @Final
    private class_8566 field_7870;

    @Shadow
    private int field_7869;

    /**
     * Written by method_7678, and reset after each recorded craft or on empty input. It is never
     * null, since class_1799.field_8037 serves as the empty value.
     */
    @Unique
    private class_1799 coreprotect$quickCraftResult = class_1799.field_8037;

    @Unique
    private int coreprotect$quickCraftAmount;

    @Inject(method = "method_7678", at = @At("HEAD"))
    private void coreprotect$captureQuickCraft(class_1799 stack, int amount, CallbackInfo ci) {
        if (stack == null || stack.method_7960() || amount <= 0) {
            this.coreprotect$quickCraftResult = class_1799.field_8037;
            this.coreprotect$quickCraftAmount = 0;
            return;
        }

        this.coreprotect$quickCraftResult = stack.method_7972();
        this.coreprotect$quickCraftAmount = amount;
    }

    @Inject(method = "method_7667", at = @At("HEAD"))
    private void coreprotect$recordCraft(class_1657 player, class_1799 crafted, CallbackInfo ci) {
        if (!(player instanceof class_3222 serverPlayer)) {
            return;
        }

        class_1799 result = this.coreprotect$craftResult(crafted);
        if (result.method_7960()) {
            // Clearing on this early exit as well stops the stored fallback from one call leaking
            // into the next.
            this.coreprotect$clearQuickCraft();
            return;
        }

        int multiplier = this.coreprotect$craftMultiplier(result);

        // Every slot holding a non-empty stack is logged, with its stack passed through
        // method_46651(multiplier). Null and empty slots are skipped.
        for (int slot = 0; slot < this.field_7870.method_5439(); slot++) {
            class_1799 ingredient = this.field_7870.method_5438(slot);
            if (ingredient == null || ingredient.method_7960()) {
                continue;
            }

            FabricItemEvents.logCraftDestroy(serverPlayer, ingredient.method_46651(multiplier));
        }

        FabricItemEvents.logCraftCreate(serverPlayer, result);
        this.coreprotect$clearQuickCraft();
    }

    @Unique
    private class_1799 coreprotect$craftResult(class_1799 crafted) {
        if (crafted != null && !crafted.method_7960()) {
            // A positive field_7869 takes the place of crafted's own count. For example,
            // field_7869 of 12 with a crafted count of 4 gives method_46651(12).
            int count = this.field_7869 > 0 ? this.field_7869 : crafted.method_7947();
            return crafted.method_46651(count);
        }

        if (!this.coreprotect$quickCraftResult.method_7960()) {
            int count = this.field_7869 > 0 ? this.field_7869 : this.coreprotect$quickCraftAmount;
            return this.coreprotect$quickCraftResult.method_46651(count);
        }

        return class_1799.field_8037;
    }

    // Number of crafts performed, used to scale the consumed ingredients.
    @Unique
    private int coreprotect$craftMultiplier(class_1799 result) {
        // The per-craft count comes from the stored quick-craft stack when there is one; otherwise
        // it comes from result itself, which makes the multiplier 1. Worked numbers: a result
        // count of 12 against a stored count of 4 gives ceil(12 / 4) = 3, and 10 against 4 also
        // rounds up to 3.
        int perCraft = !this.coreprotect$quickCraftResult.method_7960() ? this.coreprotect$quickCraftResult.method_7947() : result.method_7947();
        // A per-craft count of zero or less would divide by zero or flip the sign, so the
        // multiplier falls back to 1.
        if (perCraft <= 0) {
            return 1;
        }

        return Math.max(1, (int) Math.ceil((double) result.method_7947() / perCraft));
    }

    @Unique
    private void coreprotect$clearQuickCraft() {
        this.coreprotect$quickCraftResult = class_1799.field_8037;
        this.coreprotect$quickCraftAmount = 0;
    }
}
