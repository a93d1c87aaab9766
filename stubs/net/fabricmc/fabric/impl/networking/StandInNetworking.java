// Stand-in for Fabric API's networking internals: payload type registries, receivers, and client-to-server delivery.
package net.fabricmc.fabric.impl.networking;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;
import net.minecraft.server.MinecraftServer;

public final class StandInNetworking {
    public static final Registry PLAY_C2S = new Registry();
    public static final Registry PLAY_S2C = new Registry();
    private static final Map<class_8710.class_9154<?>, ServerPlayNetworking.PlayPayloadHandler<?>> RECEIVERS = new ConcurrentHashMap<>();

    private StandInNetworking() {
    }

    public static <T extends class_8710> boolean registerReceiver(class_8710.class_9154<T> id, ServerPlayNetworking.PlayPayloadHandler<T> handler) {
        if (!PLAY_C2S.codecs.containsKey(id)) {
            throw new IllegalArgumentException("Payload type " + id + " is not registered for client-to-server play");
        }
        return RECEIVERS.putIfAbsent(id, handler) == null;
    }

    /**
     * Hands a payload sent by the player's client to the receiver registered for its id, on the
     * caller's thread; false when no receiver is registered.
     */
    @SuppressWarnings("unchecked")
    public static boolean deliver(MinecraftServer server, class_3222 player, class_8710 payload) {
        ServerPlayNetworking.PlayPayloadHandler<class_8710> handler =
                (ServerPlayNetworking.PlayPayloadHandler<class_8710>) RECEIVERS.get(payload.method_56479());
        if (handler == null) {
            return false;
        }
        handler.receive(payload, new Context(player, server));
        return true;
    }

    /** Forgets all payload types and receivers, so a new boot in the same JVM registers afresh. */
    public static void reset() {
        PLAY_C2S.codecs.clear();
        PLAY_S2C.codecs.clear();
        RECEIVERS.clear();
    }

    public static final class Registry implements PayloadTypeRegistry<class_9129> {
        private final Map<class_8710.class_9154<?>, class_9139<? super class_9129, ?>> codecs = new ConcurrentHashMap<>();

        private Registry() {
        }

        @Override
        public <T extends class_8710> class_8710.class_9155<? super class_9129, T> register(class_8710.class_9154<T> id, class_9139<? super class_9129, T> codec) {
            // Registering an id a second time replaces its codec here; Fabric API throws for a
            // payload type that is already registered.
            codecs.put(id, codec);
            return new class_8710.class_9155<>();
        }

        public class_9139<? super class_9129, ?> codec(class_8710.class_9154<?> id) {
            return codecs.get(id);
        }
    }

    private record Context(class_3222 player, MinecraftServer server) implements ServerPlayNetworking.Context {
    }
}
