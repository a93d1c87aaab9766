/*
 * Records the block changes made by class_2424.method_10363 on a server level. A HEAD hook
 * snapshots the state of every block in the shape's rectangle into coreprotect$portalBefore. A
 * RETURN hook takes that snapshot, clears the field and hands it to
 * FabricEnvironmentalEvents.logPortalChanges. The two hooks work as a pair on one instance,
 * because the snapshot waits in a per-instance field between them.
 */
package net.coreprotect.mixin;

import java.util.LinkedHashMap;
import java.util.Map;

import net.coreprotect.event.FabricEnvironmentalEvents;
import net.minecraft.class_1936;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2424;
import net.minecraft.class_2680;
import net.minecraft.class_3218;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_2424.class)
public abstract class PortalShapeMixin {
    @Shadow
    @Final
    private class_2338 field_11316;

    @Shadow
    @Final
    private class_2350 field_11314;

    @Shadow
    @Final
    private int field_11312;

    @Shadow
    @Final
    private int field_11311;

    /**
     * Holds the snapshot from the HEAD hook until the RETURN hook. It is null outside a call and
     * an empty map when the level is not a class_3218. LinkedHashMap keeps the positions in the
     * order they were visited.
     */
    @Unique
    private Map<class_2338, class_2680> coreprotect$portalBefore;

    @Inject(method = "method_10363", at = @At("HEAD"))
    private void coreprotect$capturePortalBefore(class_1936 level, CallbackInfo ci) {
        if (level instanceof class_3218 serverLevel) {
            Map<class_2338, class_2680> before = new LinkedHashMap<>();

            // The box runs from field_11316 to a corner offset by field_11312 - 1 along
            // class_2350.field_11036 and by field_11311 - 1 along field_11314, with both ends
            // included. Values of 3 and 2 therefore cover 3 × 2 = 6 positions.
            for (class_2338 pos : class_2338.method_10097(this.field_11316, this.field_11316.method_10079(class_2350.field_11036, this.field_11312 - 1).method_10079(this.field_11314, this.field_11311 - 1))) {
                class_2338 immutable = pos.method_10062();
                before.put(immutable, serverLevel.method_8320(immutable));
            }

            this.coreprotect$portalBefore = before;
        } else {
            this.coreprotect$portalBefore = Map.of();
        }
    }

    @Inject(method = "method_10363", at = @At("RETURN"))
    private void coreprotect$recordPortalBlocks(class_1936 level, CallbackInfo ci) {
        Map<class_2338, class_2680> before = this.coreprotect$portalBefore;
        // The field is cleared before the checks, so a snapshot from one call cannot be reused by
        // a later call.
        this.coreprotect$portalBefore = null;

        if (!(level instanceof class_3218 serverLevel) || before == null) {
            return;
        }

        FabricEnvironmentalEvents.logPortalChanges(serverLevel, before);
    }
}
