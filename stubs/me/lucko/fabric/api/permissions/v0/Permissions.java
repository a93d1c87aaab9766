// Stand-in for me.lucko.fabric.api.permissions.v0.Permissions (me.lucko.fabric.api.permissions.v0); just enough for the mod to compile and run here.
package me.lucko.fabric.api.permissions.v0;

public interface Permissions {
    /** check: node check with boolean default */
    static boolean check(net.minecraft.class_2172 arg0, String arg1, boolean arg2) {
        throw new UnsupportedOperationException("stand-in");
    }
    /** check: node check falling back to op level */
    static boolean check(net.minecraft.class_2172 arg0, String arg1, net.minecraft.class_12094 arg2) {
        throw new UnsupportedOperationException("stand-in");
    }
}
