/*
 * At the start of class_1811.method_57393, logs a shot through FabricItemEvents.logShootAt at the
 * shooter's position when the shooter is a class_3222. Only the first entry in projectiles that is
 * neither null nor empty is logged. A null list, a non-player shooter, or a list holding only
 * empty stacks logs nothing.
 */
package net.coreprotect.mixin;

import java.util.List;

import net.coreprotect.event.FabricItemEvents;
import net.minecraft.class_1268;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_1811;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1811.class)
public abstract class ProjectileWeaponItemMixin {
    @Inject(method = "method_57393", at = @At("HEAD"))
    private void coreprotect$recordShotProjectile(class_3218 level, class_1309 shooter, class_1268 hand, class_1799 weapon, List<class_1799> projectiles, float velocity, float divergence, boolean critical, class_1309 target, CallbackInfo ci) {
        if (!(shooter instanceof class_3222 player) || projectiles == null) {
            return;
        }

        for (class_1799 projectile : projectiles) {
            if (projectile != null && !projectile.method_7960()) {
                FabricItemEvents.logShootAt(player, level, player.method_24515(), projectile.method_46651(1));
                // Returning here means a shot with several projectiles, for example a list of
                // three arrows, gives one log entry, for the first usable stack.
                return;
            }
        }
    }
}
