// Stand-in for fabric-permissions-api's Permissions: no permission plugin here, so checks fall back to the default or the level.
package me.lucko.fabric.api.permissions.v0;

import net.minecraft.class_12094;
import net.minecraft.class_2172;

public interface Permissions {
    static boolean check(class_2172 source, String permission, boolean defaultValue) {
        return defaultValue;
    }

    static boolean check(class_2172 source, String permission, class_12094 defaultRequiredLevel) {
        return source.method_75037().hasPermission(defaultRequiredLevel);
    }
}
