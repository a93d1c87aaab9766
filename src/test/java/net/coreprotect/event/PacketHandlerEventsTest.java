/*
 * Drives the sign, chat and command logging entry points directly on the server thread, in the
 * order the packet listener calls them, then reads the stored rows back with SQL. One server is
 * shared by all tests through the per-class lifecycle, so each test uses its own players or
 * coordinates. column() flushes queued writes before every query, so assertions can read the
 * database straight after the calls. The nether config and the blacklist are written into gameDir
 * before TestServer.start, so the server starts with them in place.
 */
package net.coreprotect.event;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.junit.jupiter.api.io.TempDir;

import net.coreprotect.TestServer;
import net.minecraft.class_1297;
import net.minecraft.class_1642;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2625;
import net.minecraft.class_2877;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_7471;
import net.minecraft.class_7472;
import net.minecraft.class_9449;

/**
 * Sign edits (L11), chat (L12, with the default log-cancelled-chat: true) and commands (L13), as
 * ServerGamePacketListenerImplMixin hands the packets to the event methods. Alex plays in the
 * nether, where sign-text, player-messages and player-commands are off; "/msg" is blacklisted.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class PacketHandlerEventsTest {

    /** "action line_1" of a user's sign rows. */
    private static final String SIGNS = "SELECT s.action || ' ' || s.line_1 FROM co_sign s JOIN co_user u ON u.id = s.user WHERE u.user = ? ORDER BY s.id";

    @TempDir
    static Path gameDir;
    private TestServer server;

    @BeforeAll
    void start() {
        // Only the_nether gets these keys, so the overworld tests still log while the Alex test
        // shows that per-world keys apply.
        TestServer.writeFile(gameDir.resolve("config/CoreProtect/the_nether.yml"),
                "sign-text: false\nplayer-messages: false\nplayer-commands: false\n");
        // The entry keeps its slash, as logged command rows do ("/co lookup t:1h"), so the "msg
        // Alex secret" command below matches it and writes nothing.
        TestServer.writeFile(gameDir.resolve("config/CoreProtect/blacklist.txt"), "/msg\n");
        server = TestServer.start(gameDir);
        server.run("join Steve").run("join Alex");
        // Done once in setup, on the server thread like every world change here, so Alex is
        // already in the nether whatever order the tests run in.
        server.onThread(() -> server.player("Alex").method_48105(server.world("the_nether"), 0.5, 64.0, 0.5, Set.of(), 0.0F, 0.0F, false));
    }

    @AfterAll
    void stop() {
        server.close();
    }

    /** onSignUpdate: captureBefore at HEAD, the sign takes the packet's front text, logAfter at TAIL. */
    private void editSign(class_3222 player, class_2338 pos, String line) {
        // Only the first text line carries the given text; the other three lines are empty
        // strings.
        class_2877 packet = new class_2877(pos, true, line, "", "", "");
        // All three steps run in one server-thread task, so nothing else can touch the sign
        // between them. captureBefore must come first because it records the text that the edit
        // replaces.
        server.onThread(() -> {
            FabricSignEvents.captureBefore(player, packet);
            class_2625 sign = (class_2625) player.method_51469().method_8321(pos);
            sign.method_49840(sign.method_49853().method_49857(0, class_2561.method_43470(line)), true);
            FabricSignEvents.logAfter(player, packet);
        });
    }

    /** handleDecoratedMessage at HEAD, as the mixin passes the message text. */
    private void chatPacket(class_3222 player, String text) {
        // The text goes through the same message object and getString() conversion the mixin
        // applies, so logChatPacket receives a plain string.
        server.onThread(() -> FabricPlayerEvents.logChatPacket(player, new class_7471(text).method_46291().getString()));
    }

    /**
     * Returns the first column of each row as a string, so a null value becomes "null". The flush
     * comes first so queued writes are visible to the query.
     */
    private List<String> column(String sql, Object... args) {
        server.flush();
        return server.rows(sql, args).stream().map(row -> String.valueOf(row.values().iterator().next())).toList();
    }

    @Test
    void signEditsLogTheReplacedAndTheNewText() {
        class_2338 pos = new class_2338(40, 64, 40);
        class_3222 steve = server.player("Steve");
        server.onThread(() -> server.overworld().method_8501(pos, class_2246.OAK_SIGN.method_9564()));
        editSign(steve, pos, "Hello");
        editSign(steve, pos, "Bye");
        // Sending the same text again changes nothing and writes nothing.
        editSign(steve, pos, "Bye");
        // The first edit logs only "1 Hello" because the sign had no text before. The second logs
        // the replaced "0 Hello" and the new "1 Bye". The third adds nothing, which leaves three
        // rows in id order.
        assertEquals(List.of("1 Hello", "0 Hello", "1 Bye"), column(SIGNS, "Steve"));
        // Three edits still leave exactly one block row for Steve at x = 40, with action 1 and the
        // oak_sign type.
        assertEquals(List.of("1 minecraft:oak_sign"), column("SELECT b.action || ' ' || t.type FROM co_block b JOIN co_user u ON u.id = b.user"
                + " JOIN co_type_map t ON t.id = b.type WHERE u.user = ? AND b.x = 40", "Steve"));
    }

    @Test
    void signBrokenByAPlayerKeepsItsTextForTheRollback() {
        class_2338 pos = new class_2338(25, 64, 25);
        // Fresh players, so the sign rows queried for Bob hold only this test's break.
        server.run("join Alice").run("join Bob");
        server.onThread(() -> server.overworld().method_8501(pos, class_2246.OAK_SIGN.method_9564()));
        editSign(server.player("Alice"), pos, "Alice's shop");
        // Bob breaks Alice's sign, and its text is logged under the breaker with action 0, the
        // same code used for the replaced text of an edit.
        server.run("break Bob 25 64 25");
        // Only the front holds text, so it alone gets a row.
        assertEquals(List.of("0 Alice's shop"), column(SIGNS, "Bob"));
        // Rolls back only Bob's changes. Waiting for "completed" lets the read below see the
        // restored sign.
        server.reply("console", "/co rollback u:Bob t:1h r:#global", "completed");
        List<String> text = new ArrayList<>();
        server.onThread(() -> text.add(((class_2625) server.overworld().method_8321(pos)).method_49853().method_49859(0, false).getString()));
        assertEquals(List.of("Alice's shop"), text);
    }

    @Test
    void chatIsLoggedOnceFromThePacket() {
        chatPacket(server.player("Steve"), "hello there");
        // The game then fires CHAT_MESSAGE, which leaves the logging to the packet.
        server.run("chat Steve hello there");
        assertEquals(List.of("hello there"),
                column("SELECT c.message FROM co_chat c JOIN co_user u ON u.id = c.user WHERE u.user = ?", "Steve"));
    }

    @Test
    void commandsAreLoggedWithTheirSlashUnlessBlacklisted() {
        server.onThread(() -> {
            // Both commands arrive without a slash, as the packets carry them. The log adds the
            // slash, and the msg command matches the blacklist, so only the lookup is stored.
            FabricPlayerEvents.logCommand(server.player("Steve"), new class_7472("co lookup t:1h").comp_808());
            FabricPlayerEvents.logCommand(server.player("Steve"), new class_9449("msg Alex secret").comp_2532());
        });
        assertEquals(List.of("/co lookup t:1h"),
                column("SELECT c.message FROM co_command c JOIN co_user u ON u.id = c.user WHERE u.user = ?", "Steve"));
    }

    @Test
    void killCommandLogsTheEntitiesItKilled() {
        server.onThread(() -> {
            // The command is logged before the zombie dies, following the game's order. The
            // expected row sits under the #command user with action 3 and the zombie type.
            class_1642 zombie = new class_1642(server.overworld());
            zombie.setPosition(42.5, 64.0, 42.5);
            server.overworld().method_8649(zombie);
            FabricPlayerEvents.logCommand(server.player("Steve"), new class_7472("kill @e[type=zombie]").comp_808());
            // The command then runs and kills it.
            zombie.method_5650(class_1297.class_5529.KILLED);
        });
        assertEquals(List.of("3 minecraft:zombie"), column("SELECT b.action || ' ' || t.type FROM co_block b JOIN co_user u ON u.id = b.user"
                + " JOIN co_type_map t ON t.id = b.type WHERE u.user = ?", "#command"));
    }

    @Test
    void switchedOffKeysWriteNothing() {
        class_3222 alex = server.player("Alex");
        class_2338 pos = new class_2338(44, 64, 44);
        // The block is placed in Alex's own world, the nether, so the sign, chat and command below
        // all happen where the three keys are off.
        server.onThread(() -> alex.<class_3218>method_51469().method_8501(pos, class_2246.OAK_SIGN.method_9564()));
        editSign(alex, pos, "Hidden");
        chatPacket(alex, "quiet");
        server.onThread(() -> FabricPlayerEvents.logCommand(alex, "co status"));
        // UNION ALL over the sign, chat and command tables, with one user argument per part. An
        // empty list means none of the three paths wrote a row for Alex.
        assertEquals(List.of(), column("SELECT s.id FROM co_sign s JOIN co_user u ON u.id = s.user WHERE u.user = ?"
                + " UNION ALL SELECT c.id FROM co_chat c JOIN co_user u ON u.id = c.user WHERE u.user = ?"
                + " UNION ALL SELECT c.id FROM co_command c JOIN co_user u ON u.id = c.user WHERE u.user = ?", "Alex", "Alex", "Alex"));
    }
}
