package net.coreprotect.util;

import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

/**
 * The two strings an item is logged by: its registry id and its component data.
 */
public final class ItemUtils {

    private ItemUtils() {
    }

    /**
     * The namespaced item id, such as "minecraft:oak_log". An absent or empty stack is air, which
     * the item loggers skip; an unregistered item is "unknown".
     */
    public static String itemType(class_1799 stack) {
        if (stack == null || stack.method_7960()) {
            return "minecraft:air";
        }
        // Looks the stack's item up in the registry. A null id gives "unknown" rather than null,
        // so callers always get text.
        class_2960 id = class_7923.field_41178.method_10221(stack.method_7909());
        return id == null ? "unknown" : id.toString();
    }

    /**
     * The stack's components that differ from the item defaults as a "json64:" string, or null when
     * there are none.
     */
    public static String itemData(class_1799 stack) {
        // A null result means no component differs from the defaults, so there is no data to
        // store.
        return FabricItemData.serialize(stack);
    }
}
