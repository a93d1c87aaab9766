// Stand-in for net.fabricmc.fabric.api.event.lifecycle.v1.ServerChunkEvents (net.fabricmc.fabric.api.event.lifecycle.v1); just enough for the mod to compile and run here.
package net.fabricmc.fabric.api.event.lifecycle.v1;

public final class ServerChunkEvents {
    /** CHUNK_GENERATE: newly generated chunk (present for 1.21.11; a later Fabric API deprecates it in favour of CHUNK_LOAD(world, chunk, generated)) */
    public static final net.fabricmc.fabric.api.event.Event<net.fabricmc.fabric.api.event.lifecycle.v1.ServerChunkEvents.Generate> CHUNK_GENERATE = null; // TODO

  public interface Generate {
        /** onChunkGenerate: chunk generated */
        void onChunkGenerate(net.minecraft.class_3218 arg0, net.minecraft.class_2818 arg1);
    }
}
