// Stand-in for net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents (net.fabricmc.fabric.api.event.lifecycle.v1); just enough for the mod to compile and run here.
package net.fabricmc.fabric.api.event.lifecycle.v1;

public final class ServerTickEvents {
    /** END_SERVER_TICK: 5 listeners flush queued checks */
    public static final net.fabricmc.fabric.api.event.Event<net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents.EndTick> END_SERVER_TICK = null; // TODO

  public interface EndTick {
        /** onEndTick: end of server tick */
        void onEndTick(net.minecraft.server.MinecraftServer arg0);
    }
}
