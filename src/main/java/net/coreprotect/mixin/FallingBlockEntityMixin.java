/*
 * Tracks class_1540 entities from creation to placement. When the static method_40005 returns an
 * entity on a class_3218 level, the entity's method_5667 value is captured with the source
 * position and state, and a break is logged at that position. After each method_5773 run, the
 * entity's current block position is checked, and a placement is logged under the same method_5667
 * value.
 */
package net.coreprotect.mixin;

import net.coreprotect.event.FabricEnvironmentalEvents;
import net.minecraft.class_1540;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_3218;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1540.class)
public abstract class FallingBlockEntityMixin {
    @Inject(method = "method_40005", at = @At("RETURN"))
    private static void coreprotect$logFallingBlockBreak(class_1937 level, class_2338 pos, class_2680 state, CallbackInfoReturnable<class_1540> cir) {
        class_1540 entity = cir.getReturnValue();
        if (entity != null && level instanceof class_3218 serverLevel) {
            FabricEnvironmentalEvents.captureFallingBlockSpawn(serverLevel, pos, state, entity.method_5667());
            FabricEnvironmentalEvents.logFallingBlockBreak(serverLevel, pos, state);
        }
    }

    @Inject(method = "method_5773", at = @At("RETURN"))
    private void coreprotect$logFallingBlockPlace(CallbackInfo ci) {
        class_1540 entity = (class_1540) (Object) this;
        // Returns early while method_5805 is true or when method_73183 is not a class_3218. Only
        // past this check is the block at the entity's position inspected.
        if (entity.method_5805() || !(entity.method_73183() instanceof class_3218 serverLevel)) {
            return;
        }

        class_2338 pos = entity.method_24515();
        class_2680 placed = serverLevel.method_8320(pos);
        // Logs only when the block at that position matches the entity's method_6962 block. A
        // position holding any other block produces no entry.
        if (placed.method_27852(entity.method_6962().method_26204())) {
            FabricEnvironmentalEvents.logFallingBlockPlace(serverLevel, pos, placed, entity.method_5667());
        }
    }
}
