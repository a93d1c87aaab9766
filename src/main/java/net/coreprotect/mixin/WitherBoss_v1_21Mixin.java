/*
 * A variant of the wither break hook whose call target is method_8651 on class_1937, with
 * remapping turned off for the mixin, the method and the target. Because the level is typed only
 * as class_1937, it must be a class_3218 for the break to be logged.
 */
package net.coreprotect.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.coreprotect.event.FabricEnvironmentalEvents;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(targets = "net/minecraft/class_1528", remap = false)
public abstract class WitherBoss_v1_21Mixin {
    @WrapOperation(
            method = "method_5958",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/class_1937;method_8651(Lnet/minecraft/class_2338;ZLnet/minecraft/class_1297;)Z", remap = false),
            remap = false
    )
    private boolean coreprotect$logWitherDestroy(
            net.minecraft.class_1937 level,
            net.minecraft.class_2338 pos,
            boolean drop,
            net.minecraft.class_1297 entity,
            Operation<Boolean> original
    ) {
        // Read before the original call so the log holds the pre-break state. On a non-class_3218
        // level the read still happens, but its value goes unused.
        net.minecraft.class_2680 oldState = level.method_8320(pos);
        boolean changed = original.call(level, pos, drop, entity);

        // A false return from the original call means nothing was removed, so nothing is logged.
        if (changed && level instanceof net.minecraft.class_3218 serverLevel) {
            FabricEnvironmentalEvents.logEntityBlockBreak(serverLevel, "#wither", pos, oldState);
        }
        return changed;
    }
}
