/*
 * Before class_1676.method_7454 handles a hit, queues a removal check with FabricEntityEvents for
 * this projectile and the entity it struck. This happens only when the target is a class_1533,
 * class_1534 or class_1511. Null hit results and every other target type are ignored.
 */
package net.coreprotect.mixin;

import net.coreprotect.event.FabricEntityEvents;
import net.minecraft.class_1297;
import net.minecraft.class_1511;
import net.minecraft.class_1533;
import net.minecraft.class_1534;
import net.minecraft.class_1676;
import net.minecraft.class_3966;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1676.class)
public abstract class ProjectileMixin {
    @Inject(method = "method_7454", at = @At("HEAD"))
    private void coreprotect$recordProjectileEntityRemoval(class_3966 hitResult, CallbackInfo ci) {
        if (hitResult == null) {
            return;
        }

        class_1297 target = hitResult.method_17782();

        if (!(target instanceof class_1533) && !(target instanceof class_1534) && !(target instanceof class_1511)) {
            return;
        }

        // The double cast through Object is needed because the mixin class itself is not declared
        // as a class_1676.
        FabricEntityEvents.queueRemovalCheck((class_1676) (Object) this, target);
    }
}
