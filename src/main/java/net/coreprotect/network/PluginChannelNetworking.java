package net.coreprotect.network;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Objects;

import net.coreprotect.language.Phrase;
import net.coreprotect.platform.FabricPlatformSender;
import net.coreprotect.platform.PlatformSender;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;

/**
 * Sends lookup results on the data channel to clients that completed the handshake, so a client
 * mod can show them in its own interface; everyone else gets nothing here. Each packet starts with
 * an int naming its kind and the time ago in seconds, followed by the method's fields in parameter
 * order. A phrase and selector travel as the chosen alternative text, such as "placed".
 */
public final class PluginChannelNetworking {
    /**
     * Kind ids and field order make up the format the client mod reads; changing either breaks the
     * client's parsing.
     */
    private static final int PACKET_DATA = 1;
    private static final int PACKET_MESSAGE = 2;
    private static final int PACKET_INFO = 3;
    private static final int PACKET_USERNAME = 4;

    private PluginChannelNetworking() {
    }

    /**
     * The fields are only computed inside the lambda, so for a sender without the handshake not
     * even the selector text is built.
     */
    public static void sendData(PlatformSender sender, long timeAgo, Phrase phrase, String selector, String user, String target,
            int amount, int x, int y, int z, int worldId, String rolledBackFormat, boolean container, boolean added) throws IOException {
        send(sender, PACKET_DATA, timeAgo, out -> {
            out.writeUTF(Phrase.selector(phrase, selector));
            out.writeUTF(text(user));
            out.writeUTF(text(target));
            out.writeInt(amount);
            // Every position goes as four ints in this order: x, y, z, world id.
            writePosition(out, x, y, z, worldId);
            out.writeUTF(text(rolledBackFormat));
            out.writeBoolean(container);
            out.writeBoolean(added);
        });
    }

    public static void sendMessageData(PlatformSender sender, long timeAgo, String user, String message, boolean sign,
            int x, int y, int z, int worldId) throws IOException {
        send(sender, PACKET_MESSAGE, timeAgo, out -> {
            out.writeUTF(text(user));
            out.writeUTF(text(message));
            out.writeBoolean(sign);
            writePosition(out, x, y, z, worldId);
        });
    }

    public static void sendInfoData(PlatformSender sender, long timeAgo, Phrase phrase, String selector, String user, int amount,
            int x, int y, int z, int worldId) throws IOException {
        send(sender, PACKET_INFO, timeAgo, out -> {
            out.writeUTF(Phrase.selector(phrase, selector));
            out.writeUTF(text(user));
            out.writeInt(amount);
            writePosition(out, x, y, z, worldId);
        });
    }

    public static void sendUsernameData(PlatformSender sender, long timeAgo, String uuidOrName, String username) throws IOException {
        send(sender, PACKET_USERNAME, timeAgo, out -> {
            out.writeUTF(text(uuidOrName));
            out.writeUTF(text(username));
        });
    }

    private static void send(PlatformSender sender, int packetType, long timeAgo, Fields fields) throws IOException {
        // Only a FabricPlatformSender with a player can pass the handshake check.
        if (!PluginChannelHandshake.isPluginChannelPlayer(sender)) {
            return;
        }
        // The packet is built whole in memory before sending, so an IOException from a field, such
        // as writeUTF refusing text over 65535 encoded bytes, sends nothing.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(packetType);
        out.writeLong(timeAgo);
        fields.write(out);
        // The cast holds because only a FabricPlatformSender passes the check above.
        ServerPlayNetworking.send(((FabricPlatformSender) sender).player(), new CoreProtectPayloads.DataPayload(bytes.toByteArray()));
    }

    private static void writePosition(DataOutputStream out, int x, int y, int z, int worldId) throws IOException {
        out.writeInt(x);
        out.writeInt(y);
        out.writeInt(z);
        out.writeInt(worldId);
    }

    // writeUTF rejects null, and rows may lack a message.
    private static String text(String value) {
        return Objects.requireNonNullElse(value, "");
    }

    /**
     * Writes one kind's fields after the header. An IOException is passed on to the caller of the
     * send method.
     */
    @FunctionalInterface
    private interface Fields {
        void write(DataOutputStream out) throws IOException;
    }
}
