// Stand-in for net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents (net.fabricmc.fabric.api.event.lifecycle.v1); just enough for the mod to compile and run here.
package net.fabricmc.fabric.api.event.lifecycle.v1;

public final class ServerLifecycleEvents {
    /** SERVER_STARTED: keeps server reference */
    public static final net.fabricmc.fabric.api.event.Event<net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents.ServerStarted> SERVER_STARTED = null; // TODO
    /** SERVER_STOPPING: logout rows + shutdown */
    public static final net.fabricmc.fabric.api.event.Event<net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents.ServerStopping> SERVER_STOPPING = null; // TODO

  public interface ServerStarted {
        /** onServerStarted: started */
        void onServerStarted(net.minecraft.server.MinecraftServer arg0);
    }

  public interface ServerStopping {
        /** onServerStopping: stopping */
        void onServerStopping(net.minecraft.server.MinecraftServer arg0);
    }
}
