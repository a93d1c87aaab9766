/*
 * At the head of method_7604, when button 3 is pressed by a server player, reads the menu's book
 * via method_17418 and logs a copy of it as a "remove" through
 * FabricContainerEvents.logRecentContainerItemChange.
 */
package net.coreprotect.mixin;

import net.coreprotect.event.FabricContainerEvents;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_3222;
import net.minecraft.class_3916;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_3916.class)
public abstract class LecternMenuMixin {

    @Inject(method = "method_7604", at = @At("HEAD")) // clickMenuButton
    private void coreprotect$recordTakeBook(class_1657 player, int button, CallbackInfoReturnable<Boolean> cir) {
        if (button != 3 || !(player instanceof class_3222 serverPlayer)) { // take book button
            return;
        }

        // Read at HEAD, before the button handler runs, so the book is still present in the menu.
        class_1799 book = ((class_3916) (Object) this).method_17418(); // getBook
        if (book == null || book.method_7960()) { // isEmpty
            return;
        }

        // The copy keeps the logged stack independent of the menu's live stack.
        FabricContainerEvents.logRecentContainerItemChange(serverPlayer, book.method_7972(), "remove"); // copy
    }

}
