/*
 * Wraps two calls inside method_7884 on class_1752, method_7720 and method_7719, and routes each
 * through FabricBonemealEvents along with the acting player. The original call is handed over as a
 * lambda, so applyCropBonemeal or applyWaterPlantBonemeal decides when it runs. Their boolean
 * becomes the result that method_7884 sees.
 */
package net.coreprotect.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.coreprotect.event.FabricBonemealEvents;
import net.minecraft.class_1657;
import net.minecraft.class_1752;
import net.minecraft.class_1799;
import net.minecraft.class_1838;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2350;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(class_1752.class)
public abstract class BoneMealItemMixin {
    @WrapOperation(method = "method_7884", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_1752;method_7720(Lnet/minecraft/class_1799;Lnet/minecraft/class_1937;Lnet/minecraft/class_2338;)Z"))
    private boolean coreprotect$logPlayerCropBonemeal(class_1799 stack, class_1937 level, class_2338 pos, Operation<Boolean> original, class_1838 context) {
        // The player comes from method_7884's class_1838 argument; a null context gives a null
        // player instead of throwing.
        class_1657 player = context == null ? null : context.method_8036();
        return FabricBonemealEvents.applyCropBonemeal(stack, level, pos, player, () -> original.call(stack, level, pos));
    }

    @WrapOperation(method = "method_7884", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_1752;method_7719(Lnet/minecraft/class_1799;Lnet/minecraft/class_1937;Lnet/minecraft/class_2338;Lnet/minecraft/class_2350;)Z"))
    private boolean coreprotect$logPlayerWaterPlantBonemeal(class_1799 stack, class_1937 level, class_2338 pos, class_2350 direction, Operation<Boolean> original, class_1838 context) {
        // This works as in the wrapper above, except the extra class_2350 is forwarded both to the
        // handler and to the original call.
        class_1657 player = context == null ? null : context.method_8036();
        return FabricBonemealEvents.applyWaterPlantBonemeal(stack, level, pos, direction, player, () -> original.call(stack, level, pos, direction));
    }

}
