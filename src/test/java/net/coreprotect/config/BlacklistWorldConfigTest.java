/*
 * Starts one server for the whole class, with a blacklist naming a user, a command and a
 * user@block pair, plus a nether file switching block-place off. Steve and Alex join before any
 * test runs. Tests share the server and its tables, so each one works at its own x coordinate (30,
 * 31, 32) and filters its query by it. Every test flushes before reading rows.
 */
package net.coreprotect.config;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.junit.jupiter.api.io.TempDir;

import net.coreprotect.TestServer;
import net.coreprotect.event.FabricPlayerEvents;
import net.minecraft.class_3222;

/** blacklist.txt (users, commands, user@object pairs) and a per-world override file. */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class BlacklistWorldConfigTest {

    @TempDir
    static Path gameDir;
    private TestServer server;

    @BeforeAll
    void start() {
        // The blacklist and the per-world file must be written before start, since the server
        // reads them when it starts.
        TestServer.writeFile(gameDir.resolve("config/CoreProtect/blacklist.txt"),
                "; not logged\nGriefer\n/msg ; private messages\nSteve@minecraft:dirt\n");
        TestServer.writeFile(gameDir.resolve("config/CoreProtect/the_nether.yml"), "block-place: false\n");
        server = TestServer.start(gameDir);
        server.run("join Steve").run("join Alex");
    }

    @AfterAll
    void stop() {
        server.close();
    }

    @Test
    void blacklistedUserIsNotLogged() {
        server.run("join Griefer").run("place Griefer stone 30 64 0").run("place Steve stone 30 65 0");
        server.flush();
        assertEquals(List.of("Steve place 30 65 0 type=minecraft:stone"), server.blockRows("b.x = 30"));
        // A blacklisted user leaves no session row for his join either, not just no block rows.
        assertEquals(List.of(), server.rows("SELECT s.id FROM co_session s JOIN co_user u ON u.id = s.user WHERE u.user = 'Griefer'"));
    }

    @Test
    void blacklistedCommandIsNotLogged() {
        class_3222 steve = server.player("Steve");
        server.onThread(() -> {
            // The blocked command arrives without a leading slash yet still matches the "/msg"
            // entry, while "/tp …" passes, so co_command ends up with only that one message.
            FabricPlayerEvents.logCommand(steve, "msg Alex secret");
            FabricPlayerEvents.logCommand(steve, "/tp 0 64 0");
        });
        server.flush();
        assertEquals(List.of("/tp 0 64 0"),
                server.rows("SELECT message FROM co_command").stream().map(row -> row.get("message")).toList());
    }

    @Test
    void userObjectPairIsNotLoggedForThatUserOnly() {
        server.run("place Steve dirt 31 64 0").run("place Steve stone 31 65 0").run("place Alex dirt 31 66 0");
        server.flush();
        // The Steve@minecraft:dirt pair drops only Steve's dirt: his stone and Alex's dirt at the
        // same x are both kept.
        assertEquals(List.of("Steve place 31 65 0 type=minecraft:stone", "Alex place 31 66 0 type=minecraft:dirt"),
                server.blockRows("b.x = 31"));
    }

    @Test
    void worldOverrideSwitchesOneKeyOffForThatWorld() {
        server.run("join Nether");
        // Moving the player into the nether puts his actions under the_nether.yml. His place there
        // is dropped but his break is still logged, and Alex's place at the same coordinates in
        // the overworld is unaffected.
        server.onThread(() -> server.player("Nether").setWorld(server.world("the_nether")));
        server.run("place Nether stone 32 64 0").run("break Nether 32 64 0").run("place Alex stone 32 64 0");
        server.flush();
        assertEquals(List.of("Nether break 32 64 0 type=minecraft:stone"),
                server.blockRows("b.x = 32 AND w.world = 'minecraft:the_nether'"));
        assertEquals(List.of("Alex place 32 64 0 type=minecraft:stone"),
                server.blockRows("b.x = 32 AND w.world = 'minecraft:overworld'"));
    }
}
