// Stand-in for net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents (net.fabricmc.fabric.api.networking.v1); just enough for the mod to compile and run here.
package net.fabricmc.fabric.api.networking.v1;

public final class ServerPlayConnectionEvents {
    /** JOIN: login session row */
    public static final net.fabricmc.fabric.api.event.Event<net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents.Join> JOIN = null; // TODO
    /** DISCONNECT: logout row; handshake cleanup (2 listeners) */
    public static final net.fabricmc.fabric.api.event.Event<net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents.Disconnect> DISCONNECT = null; // TODO

  public interface Disconnect {
        /** onPlayDisconnect: left */
        void onPlayDisconnect(net.minecraft.class_3244 arg0, net.minecraft.server.MinecraftServer arg1);
    }

  public interface Join {
        /** onPlayReady: joined */
        void onPlayReady(net.minecraft.class_3244 arg0, net.fabricmc.fabric.api.networking.v1.PacketSender arg1, net.minecraft.server.MinecraftServer arg2);
    }
}
