/*
 * Tracks which players have completed a compatible handshake. handle checks permission, then reads
 * the request as two modified-UTF strings (mod version, then mod id) followed by an int protocol
 * version. If the version matches, it adds the player's UUID to a shared concurrent set and
 * replies with a single true boolean. The isPluginChannelPlayer overloads read that set, and
 * disconnect removes entries from it. The set is static, so every caller sees the same state for
 * the life of the process.
 */
package net.coreprotect.network;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.coreprotect.CoreProtect;
import net.coreprotect.language.Phrase;
import net.coreprotect.platform.FabricPlatformSender;
import net.coreprotect.platform.PlatformSender;
import net.coreprotect.services.CoreProtectRuntime;
import net.coreprotect.util.ErrorReporter;
import net.coreprotect.util.GameProfiles;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_3222;

public final class PluginChannelHandshake {
    private static final int NETWORKING_PROTOCOL_VERSION = 1;
    private static final String PERMISSION = "coreprotect.networking";
    /**
     * Keyed by UUID, so a repeat handshake only re-adds the same id. Entries are removed only
     * through disconnect.
     */
    private static final Set<UUID> CONNECTED_PLAYERS = ConcurrentHashMap.newKeySet();

    private PluginChannelHandshake() {
    }

    /**
     * Only a FabricPlatformSender can match. Any other sender type, or a wrapper with a null
     * player, yields false.
     */
    public static boolean isPluginChannelPlayer(PlatformSender sender) {
        if (sender instanceof FabricPlatformSender) {
            net.minecraft.class_3222 player = ((FabricPlatformSender) sender).player();
            return player != null && CONNECTED_PLAYERS.contains(player.method_5667());
        }
        return false;
    }

    public static boolean isPluginChannelPlayer(net.minecraft.class_3222 player) {
        return player != null && CONNECTED_PLAYERS.contains(player.method_5667());
    }

    public static void disconnect(net.minecraft.class_3222 player) {
        if (player != null) {
            CONNECTED_PLAYERS.remove(player.method_5667());
        }
    }

    public static void handle(net.minecraft.class_3222 player, byte[] bytes) {
        // Null input and players without coreprotect.networking are dropped silently. Such players
        // are never added to the set and get no response.
        if (player == null || bytes == null || !hasNetworkingPermission(player)) {
            return;
        }
        ByteArrayInputStream input = new ByteArrayInputStream(bytes);
        DataInputStream reader = new DataInputStream(input);
        try {
            // The field order here fixes the wire format. A buffer that is too short throws
            // EOFException and malformed UTF throws UTFDataFormatException, and the catch below
            // logs both.
            String modVersion = reader.readUTF();
            String modId = reader.readUTF();
            int protocolVersion = reader.readInt();
            if (networkDebugEnabled()) {
                CoreProtect.LOGGER.info("Handshake bytes: {}", bytes.length);
                CoreProtect.LOGGER.info("Handshake modVersion={} modId={} protocol={}",
                        modVersion, modId, protocolVersion);
            }
            String playerName = GameProfiles.name(player.method_7334());
            // Any version other than 1 is logged with the "{2}" argument and returns before the
            // player is recorded or answered. For example, protocol 2 leaves the set unchanged.
            if (protocolVersion != NETWORKING_PROTOCOL_VERSION) {
                CoreProtect.LOGGER.info(Phrase.build(Phrase.NETWORK_CONNECTION,
                        playerName == null ? "unknown" : playerName, modId, modVersion, "{2}"));
                return;
            }
            // The player is added before the response is sent, so they count as connected even if
            // the send throws.
            CONNECTED_PLAYERS.add(player.method_5667());
            CoreProtect.LOGGER.info(Phrase.build(Phrase.NETWORK_CONNECTION,
                    playerName == null ? "unknown" : playerName, modId, modVersion, "{1}"));
            ServerPlayNetworking.send(player,
                    new CoreProtectPayloads.HandshakeResponsePayload(registeredResponse()));
        }
        catch (Exception exception) {
            ErrorReporter.report(exception, false);
            CoreProtect.LOGGER.error("Failed to process CoreProtect handshake", exception);
        }
    }

    private static byte[] registeredResponse() throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        DataOutputStream writer = new DataOutputStream(output);
        // The response body is one byte. DataOutputStream writes true as 1.
        writer.writeBoolean(true);
        return output.toByteArray();
    }

    private static boolean hasNetworkingPermission(net.minecraft.class_3222 player) {
        // Wraps the value of method_64396 in a FabricPlatformSender and asks it whether the player
        // has the networking permission.
        return new FabricPlatformSender(player.method_64396()).hasPermission(PERMISSION);
    }

    private static boolean networkDebugEnabled() {
        CoreProtect plugin = CoreProtect.getInstance();
        // Plugin, runtime and config are each null-checked, so debug logging reports false instead
        // of throwing when any of them is absent.
        CoreProtectRuntime runtime = plugin == null ? null : plugin.runtime();
        return runtime != null && runtime.config() != null && runtime.config().networkDebugEnabled();
    }
}
