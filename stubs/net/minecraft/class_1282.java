// Stand-in for entity.damage.DamageSource (Minecraft 1.21.11); just enough for the mod to compile and run here.
package net.minecraft;

public class class_1282 {
    /** getName: message id ("in_fire", "explosion", "generic_kill"...) */
    public String method_5525() {
        throw new UnsupportedOperationException("stand-in");
    }
    /** getSource: direct entity or null */
    public class_1297 method_5526() {
        throw new UnsupportedOperationException("stand-in");
    }
    /** getAttacker: attacking entity or null */
    public class_1297 method_5529() {
        throw new UnsupportedOperationException("stand-in");
    }
}
