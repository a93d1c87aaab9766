/*
 * Logs successful uses of class_1781 as shots by a class_3222 player at that player's position.
 * method_7836 and method_7884 follow the same pattern. At the head, the method_46651(1) result of
 * the held stack is stored in a per-thread slot. At the return, that slot is read and cleared, and
 * logShootAt runs only if FabricAdapters reports the returned class_1269 as a success and the
 * level, player and stored stack all pass their checks. Capturing at the head means the logged
 * stack reflects the held item as it was before the method ran.
 */
package net.coreprotect.mixin;

import net.coreprotect.event.FabricItemEvents;
import net.coreprotect.fabric.adapter.FabricAdapters;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1781;
import net.minecraft.class_1799;
import net.minecraft.class_1838;
import net.minecraft.class_1937;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1781.class)
public abstract class FireworkRocketItemMixin {
    /**
     * Holds one captured stack per thread between a head and its matching return.
     * class_1799.field_8037 is the default and is what every rejected capture stores.
     */
    @Unique
    private static final ThreadLocal<class_1799> coreprotect$fireworkStack = ThreadLocal.withInitial(() -> class_1799.field_8037);

    @Inject(method = "method_7836", at = @At("HEAD"))
    private void coreprotect$captureUse(class_1937 level, class_1657 player, class_1268 hand, CallbackInfoReturnable<class_1269> cir) {
        // With no player or hand there is nothing to read. The slot is reset rather than left
        // holding a value from an earlier call on this thread.
        if (player == null || hand == null) {
            coreprotect$fireworkStack.set(class_1799.field_8037);
            return;
        }
        class_1799 stack = player.method_5998(hand);
        // A null stack, or one for which method_7960 is true, stores field_8037. Any other stack
        // stores its method_46651(1) result, taken before the wrapped method runs.
        coreprotect$fireworkStack.set(stack == null || stack.method_7960() ? class_1799.field_8037 : stack.method_46651(1));
    }

    @Inject(method = "method_7836", at = @At("RETURN"))
    private void coreprotect$recordUse(class_1937 level, class_1657 player, class_1268 hand, CallbackInfoReturnable<class_1269> cir) {
        class_1799 stack = coreprotect$fireworkStack.get();
        // The slot is cleared before the checks so that an early return leaves nothing behind for
        // the next call on this thread.
        coreprotect$fireworkStack.remove();
        // Any one condition is enough to skip logging: a result that isn't a success, a level that
        // isn't a class_3218, a player that isn't a class_3222, or a stored stack for which
        // method_7960 is true.
        if (!FabricAdapters.get().isInteractionSuccess(cir.getReturnValue()) || !(level instanceof class_3218 serverLevel) || !(player instanceof class_3222 serverPlayer) || stack.method_7960()) {
            return;
        }
        FabricItemEvents.logShootAt(serverPlayer, serverLevel, serverPlayer.method_24515(), stack);
    }

    @Inject(method = "method_7884", at = @At("HEAD"))
    private void coreprotect$captureUseOn(class_1838 context, CallbackInfoReturnable<class_1269> cir) {
        if (context == null) {
            coreprotect$fireworkStack.set(class_1799.field_8037);
            return;
        }
        class_1799 stack = context.method_8041();
        coreprotect$fireworkStack.set(stack == null || stack.method_7960() ? class_1799.field_8037 : stack.method_46651(1));
    }

    @Inject(method = "method_7884", at = @At("RETURN"))
    private void coreprotect$recordUseOn(class_1838 context, CallbackInfoReturnable<class_1269> cir) {
        class_1799 stack = coreprotect$fireworkStack.get();
        coreprotect$fireworkStack.remove();
        // context is null-checked again because method_8045 and method_8036 are called on it. For
        // a null context the head stored only field_8037.
        if (context == null || !FabricAdapters.get().isInteractionSuccess(cir.getReturnValue()) || !(context.method_8045() instanceof class_3218 serverLevel)
                || !(context.method_8036() instanceof class_3222 serverPlayer) || stack.method_7960()) {
            return;
        }
        // The logged position is the player's method_24515, not any position taken from the
        // context.
        FabricItemEvents.logShootAt(serverPlayer, serverLevel, serverPlayer.method_24515(), stack);
    }
}
