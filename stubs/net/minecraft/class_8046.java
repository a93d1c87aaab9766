// Stand-in for entity.Ownable (Minecraft 1.21.11); just enough for the mod to compile and run here.
package net.minecraft;

public interface class_8046 {
    /** getOwner: owner entity or null (projectiles, fireballs) */
    default class_1297 method_24921() {
        throw new UnsupportedOperationException("stand-in");
    }
}
