// Stand-in for world.entity.EntityLike (Minecraft 1.21.11); just enough for the mod to compile and run here.
package net.minecraft;

public interface class_5568 {
    /** getUuid: entity UUID (set/map keys) */
    default java.util.UUID method_5667() {
        throw new UnsupportedOperationException("stand-in");
    }
    /** getBlockPos: block position of the entity */
    default class_2338 method_24515() {
        throw new UnsupportedOperationException("stand-in");
    }
}
