/*
 * Wraps the method_10833 call made from method_10834 and, after it runs, logs the block change on
 * class_3218 levels when an entity caused it. The actor is "#" plus the lower-cased path of the
 * entity type's registry key, falling back to "#entity". The trailing parameters are the arguments
 * of method_10834, captured by the wrapper so it can reach entitySource.
 */
package net.coreprotect.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.coreprotect.event.FabricEnvironmentalEvents;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(net.minecraft.class_2542.class)
public abstract class TurtleEggBlockMixin {
    @WrapOperation(
            method = "method_10834",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/class_2542;method_10833(Lnet/minecraft/class_1937;Lnet/minecraft/class_2338;Lnet/minecraft/class_2680;)V")
    )
    private void coreprotect$logTurtleEggChange(
            net.minecraft.class_2542 turtleEggBlock,
            net.minecraft.class_1937 level,
            net.minecraft.class_2338 pos,
            net.minecraft.class_2680 state,
            Operation<Void> original,
            net.minecraft.class_1937 originalLevel,
            net.minecraft.class_2680 originalState,
            net.minecraft.class_2338 originalPos,
            net.minecraft.class_1297 entitySource,
            int lastCount
    ) {
        // The original runs first, so the state read back from pos afterwards can be logged
        // alongside the state argument.
        original.call(turtleEggBlock, level, pos, state);

        // A null entitySource leaves nothing to attribute, so nothing is logged.
        if (entitySource != null && level instanceof net.minecraft.class_3218 serverLevel) {
            String actor = "#entity";
            net.minecraft.class_2960 key = net.minecraft.class_7923.field_41177.method_10221(entitySource.method_5864());
            if (key != null) {
                // Locale.ROOT keeps the lower-casing independent of the default locale, so a path
                // "TURTLE" becomes "#turtle" on every server.
                actor = "#" + key.method_12832().toLowerCase(java.util.Locale.ROOT);
            }

            FabricEnvironmentalEvents.logEntityBlockChange(serverLevel, actor, pos, state, serverLevel.method_8320(pos));
        }
    }
}
