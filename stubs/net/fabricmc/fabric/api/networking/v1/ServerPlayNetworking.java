// Stand-in for net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking (net.fabricmc.fabric.api.networking.v1); just enough for the mod to compile and run here.
package net.fabricmc.fabric.api.networking.v1;

public final class ServerPlayNetworking {
    /** registerGlobalReceiver: handshake receiver */
    public static <T extends net.minecraft.class_8710> boolean registerGlobalReceiver(net.minecraft.class_8710.class_9154<T> arg0, net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking.PlayPayloadHandler<T> arg1) {
        throw new UnsupportedOperationException("stand-in");
    }
    /** send: send handshake response */
    public static void send(net.minecraft.class_3222 arg0, net.minecraft.class_8710 arg1) {
        throw new UnsupportedOperationException("stand-in");
    }

  public interface Context {
        /** player: sending player */
        default net.minecraft.class_3222 player() {
            throw new UnsupportedOperationException("stand-in");
        }
    }

  public interface PlayPayloadHandler<T extends net.minecraft.class_8710> {
        /** receive: payload received */
        void receive(T arg0, net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking.Context arg1);
    }
}
