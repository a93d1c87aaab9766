/*
 * Delegates the text for a block state's properties to the adapter returned by
 * FabricAdapters.get().
 */
package net.coreprotect.platform;

import net.coreprotect.fabric.adapter.FabricAdapters;
import net.minecraft.class_2680;

public final class FabricBlockStates {

    private FabricBlockStates() {
    }

    public static String properties(class_2680 state) {
        return FabricAdapters.get().blockStateProperties(state);
    }
}
