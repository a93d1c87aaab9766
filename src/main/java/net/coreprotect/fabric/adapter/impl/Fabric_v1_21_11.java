/*
 * Adapts version-specific game calls for the shared FabricAdapter: permission checks go through
 * the fabric-permissions-api Permissions helper, an item stack's equippable slot is read from a
 * data component, and a click on a class_11586 block becomes container captures through
 * FabricContainerEvents. Null or non-matching input gives a default, null or false rather than an
 * exception.
 */
package net.coreprotect.fabric.adapter.impl;

import net.coreprotect.fabric.adapter.FabricAdapter;
import net.coreprotect.fabric.adapter.FabricVersion;
import net.coreprotect.permission.FabricPermissionNodes;

public final class Fabric_v1_21_11 extends FabricAdapter {

    public Fabric_v1_21_11(FabricVersion minecraftVersion) {
        super(minecraftVersion);
    }

    /**
     * A null source or identifier, or an identifier that FabricPermissionNodes maps to an empty
     * node, returns defaultValue without any permission lookup.
     */
    @Override
    public boolean hasPermission(net.minecraft.class_2168 source, net.minecraft.class_2960 identifier, boolean defaultValue) {
        if (source == null || identifier == null) {
            return defaultValue;
        }
        String permission = FabricPermissionNodes.toNode(identifier);
        if (permission.isEmpty()) {
            return defaultValue;
        }
        // A true default is passed through as the fallback, while a false default uses the
        // overload taking class_12094.field_63198 instead of a plain false.
        if (defaultValue) {
            return me.lucko.fabric.api.permissions.v0.Permissions.check(source, permission, true);
        }
        return me.lucko.fabric.api.permissions.v0.Permissions.check(source, permission, net.minecraft.class_12094.field_63198);
    }

    @Override
    public boolean hasGamemasterPermission(net.minecraft.class_2168 source) {
        return source != null && source.method_75037().hasPermission(net.minecraft.class_12099.field_63210);
    }

    /**
     * Gives null for a null stack, for one where method_7960 is true, or for one without the
     * class_9334.field_54196 component; otherwise it returns that component's comp_3174.
     */
    @Override
    public net.minecraft.class_1304 equippableSlot(net.minecraft.class_1799 stack) {
        if (stack == null || stack.method_7960()) {
            return null;
        }

        net.minecraft.class_10192 equippable = stack.method_58694(net.minecraft.class_9334.field_54196);
        return equippable == null ? null : equippable.comp_3174();
    }

    /**
     * False tells the caller the block is not a class_11586 and must be handled elsewhere; true
     * means it was treated as one, even when nothing was captured.
     */
    @Override
    public boolean captureShelfInteraction(net.minecraft.class_3218 level, net.minecraft.class_1657 player, net.minecraft.class_2338 pos, net.minecraft.class_2680 state, net.minecraft.class_3965 hitResult) {
        if (!(state.method_26204() instanceof net.minecraft.class_11586 shelf)) {
            return false;
        }

        if (hitResult.method_17780() != shelf.method_72620(state)) {
            return true; // handled as a shelf, but nothing to capture for this side
        }

        // Capture each connected shelf position, or the clicked shelf alone when there are none.
        java.util.List<net.minecraft.class_2338> positions = shelf.method_72623(level, pos);
        if (positions == null || positions.isEmpty()) {
            net.coreprotect.event.FabricContainerEvents.captureDirectContainerInteraction(level, player, pos, state);
        } else {
            for (net.minecraft.class_2338 shelfPos : positions) {
                net.minecraft.class_2680 shelfState = level.method_8320(shelfPos);
                // Each listed position is read again and skipped unless it still holds a
                // class_11586 block, so a position whose block has changed is not captured.
                if (shelfState != null && shelfState.method_26204() instanceof net.minecraft.class_11586) {
                    net.coreprotect.event.FabricContainerEvents.captureDirectContainerInteraction(level, player, shelfPos, shelfState);
                }
            }
        }
        return true;
    }
}
