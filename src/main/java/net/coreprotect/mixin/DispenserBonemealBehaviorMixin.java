/*
 * Hooks the class_2357$13 dispenser behavior's method_10135 at its two bonemeal calls, method_7720
 * and method_7719. Each call is routed through FabricBonemealEvents with the "#dispenser" source.
 * The original call is passed as a supplier, so the helper decides when the vanilla growth runs
 * and what boolean is returned. The source argument is captured from the enclosing method but not
 * used.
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

@Mixin(targets = "net/minecraft/class_2357$13")
public abstract class DispenserBonemealBehaviorMixin {
    @WrapOperation(method = "method_10135", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_1752;method_7720(Lnet/minecraft/class_1799;Lnet/minecraft/class_1937;Lnet/minecraft/class_2338;)Z"))
    private boolean coreprotect$logDispenserCropBonemeal(class_1799 stack, class_1937 level, class_2338 pos,
            Operation<Boolean> original, class_2342 source) {
        // Only the crop path notes the dispenser in RedstoneInteractionCache, by world name and x,
        // y, z. It does so only on a server level and before any growth runs.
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
        return FabricBonemealEvents.applyWaterPlantBonemeal(stack, level, pos, direction, "#dispenser",
                () -> original.call(stack, level, pos, direction));
    }
}
