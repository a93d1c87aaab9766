/*
 * Dispenser bonemeal wrapping for class_2357$11, which CoreProtectMixinPlugin selects for versions
 * from 26.2.0 onward; the hooks match DispenserBonemealBehaviorMixin. Each bonemeal call in
 * method_10135 is sent to FabricBonemealEvents with "#dispenser" and a supplier around the
 * original call, so the helper decides the returned boolean.
 */
package net.coreprotect.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.coreprotect.event.FabricBonemealEvents;
import net.coreprotect.platform.FabricWorlds;
import net.coreprotect.util.RedstoneInteractionCache;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2342;
import net.minecraft.class_2350;
import net.minecraft.class_3218;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(targets = "net/minecraft/class_2357$11")
public abstract class DispenserBonemealBehavior_v26_2Mixin {
    @WrapOperation(method = "method_10135", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_1752;method_7720(Lnet/minecraft/class_1799;Lnet/minecraft/class_1937;Lnet/minecraft/class_2338;)Z"))
    private boolean coreprotect$logDispenserCropBonemeal(class_1799 stack, class_1937 level, class_2338 pos,
            Operation<Boolean> original, class_2342 source) {
        // On a server level the dispenser's target coordinates are first written to
        // RedstoneInteractionCache; other levels go straight to the helper.
        if (level instanceof class_3218 serverLevel) {
            RedstoneInteractionCache.record(FabricWorlds.name(serverLevel), pos.method_10263(), pos.method_10264(),
                    pos.method_10260(), "#dispenser");
        }
        return FabricBonemealEvents.applyCropBonemeal(stack, level, pos, "#dispenser",
                () -> original.call(stack, level, pos));
    }

    @WrapOperation(method = "method_10135", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_1752;method_7719(Lnet/minecraft/class_1799;Lnet/minecraft/class_1937;Lnet/minecraft/class_2338;Lnet/minecraft/class_2350;)Z"))
    private boolean coreprotect$logDispenserWaterPlantBonemeal(class_1799 stack, class_1937 level, class_2338 pos,
            class_2350 direction, Operation<Boolean> original, class_2342 source) {
        // Unlike the crop path, nothing is cached here, and the direction argument passes through
        // unchanged.
        return FabricBonemealEvents.applyWaterPlantBonemeal(stack, level, pos, direction, "#dispenser",
                () -> original.call(stack, level, pos, direction));
    }
}
