// Stand-in for Minecraft's BlockState: one canonical instance per block and property values.
package net.minecraft;

import java.util.Map;

public final class class_2680 extends class_4970.class_4971 {
    class_2680(class_2248 block, Map<class_2769<?>, Comparable<?>> values) {
        super(block, values);
    }

    @Override
    protected class_2680 withValues(Map<class_2769<?>, Comparable<?>> values) {
        return owner.stateFor(values);
    }
}
