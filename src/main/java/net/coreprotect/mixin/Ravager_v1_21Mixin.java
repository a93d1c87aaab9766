/*
 * Does the same "#ravager" block-break logging as RavagerMixin, but matches a method_8651 call
 * made through class_1937 instead of class_3218. The target is named as a string with remapping
 * turned off. The prior state is read first, then the original call runs, and an entry is logged
 * only when that call succeeds on a server level.
 */
package net.coreprotect.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.coreprotect.event.FabricEnvironmentalEvents;
import net.minecraft.class_1297;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_3218;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(targets = "net/minecraft/class_1584", remap = false)
public abstract class Ravager_v1_21Mixin {
    @WrapOperation(
        method = "method_6007",
        at = @At(
            value = "INVOKE",
            target = "Lnet/minecraft/class_1937;method_8651(Lnet/minecraft/class_2338;ZLnet/minecraft/class_1297;)Z",
            remap = false),
        remap = false
    )
    private boolean coreprotect$logRavagerDestroy(class_1937 level, class_2338 pos, boolean drop, class_1297 entity, Operation<Boolean> original) {
        class_2680 state = level.method_8320(pos);
        boolean destroyed = original.call(level, pos, drop, entity);

        // Here the receiver is typed only as class_1937, so logging also requires it to be a
        // class_3218. For any other level the original result is still returned.
        if (destroyed && level instanceof class_3218 serverLevel) {
            FabricEnvironmentalEvents.logEntityBlockBreak(serverLevel, "#ravager", pos, state);
        }

        return destroyed;
    }
}
