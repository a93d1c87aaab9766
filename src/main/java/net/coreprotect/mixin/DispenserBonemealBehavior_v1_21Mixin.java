/*
 * Same crop and water-plant bonemeal wrapping as the other dispenser behavior mixins, aimed at
 * class_2357$18; CoreProtectMixinPlugin applies it only on 1.21 releases before 1.21.11. With
 * remap false on the class and on each injector, the class, method and descriptor names are used
 * exactly as written, with no refmap lookup. Both wraps pass "#dispenser" and hand the original
 * call to FabricBonemealEvents as a supplier.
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

@Mixin(targets = "net/minecraft/class_2357$18", remap = false)
public abstract class DispenserBonemealBehavior_v1_21Mixin {
    @WrapOperation(method = "method_10135", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_1752;method_7720(Lnet/minecraft/class_1799;Lnet/minecraft/class_1937;Lnet/minecraft/class_2338;)Z", remap = false), remap = false)
    private boolean coreprotect$logDispenserCropBonemeal(class_1799 stack, class_1937 level, class_2338 pos,
            Operation<Boolean> original, class_2342 source) {
        // The interaction is recorded before applyCropBonemeal runs the vanilla call. It is
        // skipped for any level that is not a class_3218.
        if (level instanceof class_3218 serverLevel) {
            RedstoneInteractionCache.record(FabricWorlds.name(serverLevel), pos.method_10263(), pos.method_10264(),
                    pos.method_10260(), "#dispenser");
        }
        return FabricBonemealEvents.applyCropBonemeal(stack, level, pos, "#dispenser",
                () -> original.call(stack, level, pos));
    }

    @WrapOperation(method = "method_10135", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_1752;method_7719(Lnet/minecraft/class_1799;Lnet/minecraft/class_1937;Lnet/minecraft/class_2338;Lnet/minecraft/class_2350;)Z", remap = false), remap = false)
    private boolean coreprotect$logDispenserWaterPlantBonemeal(class_1799 stack, class_1937 level, class_2338 pos,
            class_2350 direction, Operation<Boolean> original, class_2342 source) {
        // The water-plant path records nothing in RedstoneInteractionCache; it only delegates.
        return FabricBonemealEvents.applyWaterPlantBonemeal(stack, level, pos, direction, "#dispenser",
                () -> original.call(stack, level, pos, direction));
    }
}
