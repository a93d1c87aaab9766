// Stand-in for Minecraft's EnchantmentHelper: reads levels from a stack's "minecraft:enchantments" component.
package net.minecraft;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

public class class_1890 {
    /** getLevel: the component maps enchantment ids to levels, e.g. {"minecraft:silk_touch":1}; 0 when absent. */
    public static int method_8225(class_6880<class_1887> enchantment, class_1799 stack) {
        if (stack == null || stack.method_7960() || !(enchantment instanceof class_6880.class_6883<class_1887> reference)) {
            return 0;
        }
        JsonElement levels = stack.method_57380().changes().get("minecraft:enchantments");
        JsonElement level = levels instanceof JsonObject map ? map.get(reference.key().method_29177().toString()) : null;
        return level instanceof JsonPrimitive number && number.isNumber() ? number.getAsInt() : 0;
    }
}
