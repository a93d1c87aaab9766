// Stand-in for world.explosion.Explosion (Minecraft 1.21.11); just enough for the mod to compile and run here.
package net.minecraft;

public interface class_1927 {
    /** getEntity: causing entity or null */
    default class_1297 method_46406() {
        throw new UnsupportedOperationException("stand-in");
    }
    /** getPosition: centre */
    default class_243 method_55109() {
        throw new UnsupportedOperationException("stand-in");
    }
    /** getWorld: server world */
    default class_3218 method_64504() {
        throw new UnsupportedOperationException("stand-in");
    }
}
