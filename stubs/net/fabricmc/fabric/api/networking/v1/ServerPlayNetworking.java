// Stand-in for Fabric API's ServerPlayNetworking: payload receivers and sending to a player's connection.
package net.fabricmc.fabric.api.networking.v1;

import net.fabricmc.fabric.impl.networking.StandInNetworking;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.server.MinecraftServer;

public final class ServerPlayNetworking {
    private ServerPlayNetworking() {
    }

    /** False when a receiver is already registered for the id; the payload type must be registered first. */
    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> id, PlayPayloadHandler<T> handler) {
        return StandInNetworking.registerReceiver(id, handler);
    }

    // There is no client here, so sent payloads are kept on the connection for the console or a test to read.
    public static void send(class_3222 player, class_8710 payload) {
        player.field_13987.sent.add(payload);
    }

    public interface Context {
        class_3222 player();

        MinecraftServer server();
    }

    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }
}
