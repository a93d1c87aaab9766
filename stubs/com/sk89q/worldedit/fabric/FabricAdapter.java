// Stand-in for com.sk89q.worldedit.fabric.FabricAdapter (com.sk89q.worldedit.fabric); just enough for the mod to compile and run here.
package com.sk89q.worldedit.fabric;

public final class FabricAdapter {
    /** adaptPlayer: real return type FabricPlayer (an Actor) */
    public static com.sk89q.worldedit.extension.platform.Actor adaptPlayer(net.minecraft.class_3222 arg0) {
        throw new UnsupportedOperationException("stand-in");
    }
    /** adapt: native world (cast to ServerWorld) */
    public static net.minecraft.class_1937 adapt(com.sk89q.worldedit.world.World arg0) {
        throw new UnsupportedOperationException("stand-in");
    }
}
