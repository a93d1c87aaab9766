/*
 * Connects the handshake exchange to the server. It registers payload types through the adapter,
 * sends each incoming handshake request with its sender to PluginChannelHandshake.handle, and
 * clears that player's handshake state when the player disconnects.
 */
package net.coreprotect.network;

import net.coreprotect.fabric.adapter.FabricAdapters;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;

public final class CoreProtectNetworking {
    private CoreProtectNetworking() {
    }

    public static void register() {
        FabricAdapters.get().registerPayloadTypes();
        ServerPlayNetworking.registerGlobalReceiver(CoreProtectPayloads.HandshakeRequestPayload.TYPE,
                (payload, context) -> PluginChannelHandshake.handle(context.player(), payload.data()));
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) ->
                PluginChannelHandshake.disconnect(handler.field_14140));
    }
}
