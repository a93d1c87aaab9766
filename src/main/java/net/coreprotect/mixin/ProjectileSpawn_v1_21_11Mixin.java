/*
 * After class_1676.method_61549 returns, logs a throw through FabricItemEvents.logThrowAt when the
 * shooter is a class_3222. It passes the player's method_24515 position and stack.method_46651(1).
 * Shooters that are not players, and null or empty stacks, produce no entry.
 */
package net.coreprotect.mixin;

import net.coreprotect.event.FabricItemEvents;
import net.minecraft.class_1309;
import net.minecraft.class_1676;
import net.minecraft.class_1799;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1676.class)
public abstract class ProjectileSpawn_v1_21_11Mixin {
    @Inject(method = "method_61549", at = @At("RETURN"))
    private static void coreprotect$recordThrownProjectile(class_1676.class_9876<? extends class_1676> factory, class_3218 level, class_1799 stack, class_1309 shooter, float xRot, float velocity, float uncertainty, CallbackInfoReturnable<class_1676> cir) {
        if (!(shooter instanceof class_3222 player) || stack == null || stack.method_7960()) {
            return;
        }

        // The player's position is logged, not the projectile's, so the entry marks where the
        // throw came from.
        FabricItemEvents.logThrowAt(player, level, player.method_24515(), stack.method_46651(1));
    }
}
