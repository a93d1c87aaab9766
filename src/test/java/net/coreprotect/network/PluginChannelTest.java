/*
 * Drives a client handshake over the plugin channel, then checks the reply and the lookup rows
 * sent after it. Each test starts a server in a temporary game folder and joins players. It hands
 * a HandshakeRequestPayload to the networking layer on the server thread and inspects what was
 * queued in the player's field_13987.sent list. The handshake body is written with
 * DataOutputStream: two modified-UTF strings followed by an int protocol number.
 */
package net.coreprotect.network;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.coreprotect.TestServer;
import net.fabricmc.fabric.impl.networking.StandInNetworking;
import net.minecraft.class_3222;

/** A client mod's handshake on coreprotect:handshake and the lookup rows it then gets on coreprotect:data. */
class PluginChannelTest {

    @TempDir
    Path gameDir;

    /**
     * Field order matches what the handler reads: a version string, a client name, then the
     * protocol as a 4-byte big-endian int. Only protocol 1 gets a reply in these tests.
     */
    private static byte[] handshake(int protocol) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeUTF("1.0.0");
        out.writeUTF("coreprotect-client");
        out.writeInt(protocol);
        return bytes.toByteArray();
    }

    /**
     * deliver must return true even for the handshakes the second test expects to be refused. Its
     * result therefore does not say whether the handshake was accepted.
     */
    private static void deliver(TestServer server, class_3222 player, byte[] data) {
        server.onThread(() -> assertTrue(StandInNetworking.deliver(server.server, player,
                new CoreProtectPayloads.HandshakeRequestPayload(data))));
    }

    /**
     * Keeps only data payloads, so the handshake response queued earlier on the same list is left
     * out.
     */
    private static List<CoreProtectPayloads.DataPayload> dataSent(class_3222 player) {
        return player.field_13987.sent.stream().filter(CoreProtectPayloads.DataPayload.class::isInstance)
                .map(CoreProtectPayloads.DataPayload.class::cast).toList();
    }

    @Test
    void handshakeRegistersThePlayerAndLookupsSendDataPayloads() throws IOException {
        try (TestServer server = TestServer.start(gameDir)) {
            server.run("join Steve").run("place Steve stone 1 64 1");
            server.flush();
            class_3222 steve = server.player("Steve");
            // A good handshake adds the player to the plugin-channel set and queues exactly one
            // reply, whose body is the single byte 1.
            deliver(server, steve, handshake(1));
            assertTrue(PluginChannelHandshake.isPluginChannelPlayer(steve));
            assertEquals(1, steve.field_13987.sent.size());
            CoreProtectPayloads.HandshakeResponsePayload response = (CoreProtectPayloads.HandshakeResponsePayload) steve.field_13987.sent.get(0);
            assertArrayEquals(new byte[] {1}, response.data());

            // The rows arrive some time after the command. The loop polls up to 50 times at 100
            // ms, about five seconds, and stops as soon as a data payload is queued.
            server.run("as Steve /co lookup u:Steve t:1h");
            for (int i = 0; i < 50 && dataSent(steve).isEmpty(); i++) {
                TestServer.sleep(100L);
            }
            assertEquals(1, dataSent(steve).size());
            // Fields are read in the order they were written: an int 1, a seconds-ago long (under
            // 60 for a block just placed), action, user, and block name. Then come an int 1, x y
            // z, the world id taken from co_world, an empty string, and the booleans false and
            // true. available() being 0 proves nothing follows the row.
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(dataSent(steve).get(0).data()));
            assertEquals(1, in.readInt());
            long timeAgo = in.readLong();
            assertTrue(timeAgo >= 0 && timeAgo < 60, "time ago " + timeAgo);
            assertEquals("placed", in.readUTF());
            assertEquals("Steve", in.readUTF());
            assertEquals("stone", in.readUTF());
            assertEquals(1, in.readInt());
            assertEquals(List.of(1, 64, 1), List.of(in.readInt(), in.readInt(), in.readInt()));
            Object worldId = server.rows("SELECT id FROM co_world WHERE world = 'minecraft:overworld'").get(0).get("id");
            assertEquals(((Number) worldId).intValue(), in.readInt());
            assertEquals("", in.readUTF());
            assertFalse(in.readBoolean());
            assertTrue(in.readBoolean());
            assertEquals(0, in.available());
        }
    }

    @Test
    void handshakeGetsNoReplyWithoutPermissionOrWithAnotherProtocol() throws IOException {
        try (TestServer server = TestServer.start(gameDir)) {
            server.run("join Eve").run("join Alex").run("join Bob");
            class_3222 eve = server.player("Eve");
            class_3222 alex = server.player("Alex");
            class_3222 bob = server.player("Bob");
            // Below operator level 2 the networking node is not granted.
            eve.setPermissionLevel(0);
            // Three refusals: Alex asks for protocol 2. Bob's bytes give a string length of 5
            // followed by only one byte, so the handshake cannot be read.
            deliver(server, eve, handshake(1));
            deliver(server, alex, handshake(2));
            deliver(server, bob, new byte[] {0, 5, 'a'});
            // A refusal is silent: the player is not registered and nothing is queued on the
            // connection.
            for (class_3222 player : List.of(eve, alex, bob)) {
                assertFalse(PluginChannelHandshake.isPluginChannelPlayer(player));
                assertTrue(player.field_13987.sent.isEmpty());
            }
        }
    }
}
