/*
 * Logs each completed trade on this slot as sold costs plus one bought result. method_7678 stashes
 * a copy of its stack and amount. method_7667 then works out the result and a multiplier, checks
 * which input order matches the active offer, and logs each non-empty cost scaled by the
 * multiplier and the result through FabricItemEvents. The stash is per-instance state read by
 * coreprotect$tradeResult and coreprotect$tradeMultiplier, so method_7678 must come first for its
 * data to count. Every exit of coreprotect$recordTrade after the player check clears the stash.
 */
package net.coreprotect.mixin;

import net.coreprotect.event.FabricItemEvents;
import net.minecraft.class_1657;
import net.minecraft.class_1725;
import net.minecraft.class_1727;
import net.minecraft.class_1799;
import net.minecraft.class_1914;
import net.minecraft.class_3222;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1727.class)
public abstract class MerchantResultSlotMixin {

    /**
     * Supplies the active offer and the two input slots, 0 and 1.
     */
    @Shadow @Final
    private class_1725 field_7860;

    /**
     * A count that, when positive, overrides every other source of the result count.
     */
    @Shadow
    private int field_7859;

    @Unique
    private class_1799 coreprotect$quickTradeResult = class_1799.field_8037;

    @Unique
    private int coreprotect$quickTradeAmount;

    @Inject(method = "method_7678", at = @At("HEAD")) // onQuickCraft
    private void coreprotect$captureQuickTrade(class_1799 stack, int amount, CallbackInfo ci) {
        // Empty or non-positive input clears any earlier stash rather than leaving stale data.
        if (stack == null || stack.method_7960() || amount <= 0) { // isEmpty
            coreprotect$clearQuickTrade();
            return;
        }

        coreprotect$quickTradeResult = stack.method_7972(); // copy
        coreprotect$quickTradeAmount = amount;
    }

    @Inject(method = "method_7667", at = @At("HEAD")) // onTake
    private void coreprotect$recordTrade(class_1657 player, class_1799 bought, CallbackInfo ci) {
        if (!(player instanceof class_3222 serverPlayer)) {
            return;
        }

        class_1914 offer = this.field_7860.method_7642(); // getActiveOffer
        if (offer == null) {
            coreprotect$clearQuickTrade();
            return;
        }

        class_1799 result = coreprotect$tradeResult(bought, offer);
        if (result.method_7960()) { // isEmpty
            coreprotect$clearQuickTrade();
            return;
        }

        int multiplier = coreprotect$tradeMultiplier(result, offer);
        class_1799 inputA = this.field_7860.method_5438(0); // getItem(0)
        class_1799 inputB = this.field_7860.method_5438(1); // getItem(1)
        // Slot order is tried first, and reverse order only when it fails; if neither matches,
        // nothing is logged.
        boolean normalInputOrder = offer.method_16952(inputA, inputB); // matches
        boolean reverseInputOrder = !normalInputOrder && offer.method_16952(inputB, inputA); // matches
        if (!normalInputOrder && !reverseInputOrder) {
            coreprotect$clearQuickTrade();
            return;
        }

        class_1799 costA = offer.method_19272(); // getCostA
        class_1799 costB = offer.method_8247(); // getCostB
        // When the inputs sit in reverse order, the swap makes costA the cost matching slot 0's
        // item.
        if (reverseInputOrder) {
            class_1799 temp = costA;
            costA = costB;
            costB = temp;
        }

        if (costA != null && !costA.method_7960()) {
            // Each cost is scaled by the multiplier; e.g. costA of 12 with multiplier 3 is logged
            // as 36.
            FabricItemEvents.logTradeSell(serverPlayer, costA.method_46651(costA.method_7947() * multiplier)); // copyWithCount / getCount
        }
        if (costB != null && !costB.method_7960()) {
            FabricItemEvents.logTradeSell(serverPlayer, costB.method_46651(costB.method_7947() * multiplier)); // copyWithCount / getCount
        }
        FabricItemEvents.logTradeBuy(serverPlayer, result);
        coreprotect$clearQuickTrade();
    }

    @Unique
    private class_1799 coreprotect$tradeResult(class_1799 bought, class_1914 offer) {
        if (bought != null && !bought.method_7960()) { // isEmpty
            int count = this.field_7859 > 0 ? this.field_7859 : bought.method_7947(); // getCount
            return bought.method_46651(count); // copyWithCount
        }

        if (!this.coreprotect$quickTradeResult.method_7960()) { // isEmpty
            int count = this.field_7859 > 0 ? this.field_7859 : this.coreprotect$quickTradeAmount;
            return this.coreprotect$quickTradeResult.method_46651(count); // copyWithCount
        }

        class_1799 offerResult = offer.method_8250(); // getResult
        if (offerResult == null || offerResult.method_7960() || this.field_7859 <= 0) { // isEmpty
            return class_1799.field_8037;
        }
        return offerResult.method_46651(this.field_7859); // copyWithCount
    }

    @Unique
    private int coreprotect$tradeMultiplier(class_1799 result, class_1914 offer) {
        // The per-trade size comes from the stash if set, else from the offer's result; e.g.
        // result 10 with a per-trade size of 4 gives ceil(2.5) = 3 trades.
        int perTrade = !this.coreprotect$quickTradeResult.method_7960()
                ? this.coreprotect$quickTradeResult.method_7947() // getCount
                : offer.method_8250().method_7947(); // getResult / getCount
        // A non-positive size would divide by zero, so one trade is assumed.
        if (perTrade <= 0) {
            return 1;
        }
        // The floor of 1 covers a zero-count result, which would otherwise give 0.
        return Math.max(1, (int) Math.ceil((double) result.method_7947() / perTrade)); // getCount
    }

    @Unique
    private void coreprotect$clearQuickTrade() {
        this.coreprotect$quickTradeResult = class_1799.field_8037;
        this.coreprotect$quickTradeAmount = 0;
    }

}
