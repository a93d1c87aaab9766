/*
 * Exercises the player-triggered logging paths through TestServer's scripted lines (place, break,
 * hit, use, put, take, chat, join, quit) or by invoking UseBlockCallback directly. The stored rows
 * are then checked through blockRows, containerRows and raw SQL. All tests share one server
 * started with log-cancelled-chat off, so chat is logged from the chat event. Each test works at
 * its own x and filters its query by it, so test order does not matter. Every query follows a
 * flush() so queued writes have reached the database.
 */
package net.coreprotect.event;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.junit.jupiter.api.io.TempDir;

import net.coreprotect.TestServer;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.minecraft.class_1263;
import net.minecraft.class_1268;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_2741;
import net.minecraft.class_2756;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3965;
import net.minecraft.class_7923;

/**
 * Logging jobs that Fabric callbacks start for a player: placing, breaking, punching fire out,
 * interactions, container menus, chat and sessions. One server; each test works at its own x.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class PlayerCallbackEventsTest {

    @TempDir
    static Path gameDir;
    private TestServer server;

    @BeforeAll
    void start() {
        // The extra config line turns off logging of cancelled chat from the packet, which leaves
        // the chat test's message to the chat event.
        server = TestServer.start(gameDir, "log-cancelled-chat: false");
        server.run("join Steve");
    }

    @AfterAll
    void stop() {
        server.close();
    }

    /**
     * Sets a block on the server thread with no player involved. The fire test's single row shows
     * that such placements add no rows of their own.
     */
    private void set(int x, int y, int z, class_2680 state) {
        server.onThread(() -> server.overworld().method_8652(new class_2338(x, y, z), state, 3));
    }

    @Test
    void blockPlaceIsLogged() {
        server.run("place Steve stone 10 64 0");
        server.flush();
        // blockRows renders each row as user, action word, coordinates, type and data, filtered by
        // the SQL condition passed in.
        assertEquals(List.of("Steve place 10 64 0 type=minecraft:stone"), server.blockRows("b.x = 10"));
    }

    @Test
    void blockBreakIsLoggedWithTheContainerContents() {
        server.run("place Steve chest 11 64 0");
        // Fills slot 0 with five diamonds directly, not through a menu, so the break alone
        // accounts for the container row.
        server.onThread(() -> ((class_1263) server.overworld().method_8321(new class_2338(11, 64, 0)))
                .method_5447(0, new class_1799(class_1802.DIAMOND, 5)));
        server.run("break Steve 11 64 0");
        server.flush();
        String chest = " 11 64 0 type=minecraft:chest data=facing=north,type=single,waterlogged=false";
        // The break row carries the same block data as the place row. The chest's contents are
        // logged separately as a container remove with source=break.
        assertEquals(List.of("Steve place" + chest, "Steve break" + chest), server.blockRows("b.x = 11"));
        assertEquals(List.of("Steve remove 5 minecraft:diamond minecraft:chest source=break"), server.containerRows("c.x = 11"));
    }

    @Test
    void candleOnACakeIsLoggedAsCandleCakePlacement() {
        set(12, 64, 0, class_2246.field_10183.method_9564());
        class_3222 steve = server.player("Steve");
        server.onThread(() -> {
            // Puts one candle in inventory slot 0 before the use callback fires.
            steve.method_31548().method_5447(0, new class_1799(class_7923.field_41178.get(class_2960.method_60656("candle")), 1));
            class_2338 cake = new class_2338(12, 64, 0);
            // The callback fires before the cake changes. The expected row is a candle_cake
            // placement with lit=false, not an interaction with the cake.
            UseBlockCallback.EVENT.invoker().interact(steve, server.overworld(), class_1268.field_5808,
                    new class_3965(new class_243(12.5, 65, 0.5), class_2350.field_11036, cake, false));
            // What the cake does with the candle in the game.
            server.overworld().method_8652(cake, class_2246.CANDLE_CAKE.method_9564(), 3);
        });
        server.flush();
        assertEquals(List.of("Steve place 12 64 0 type=minecraft:candle_cake data=lit=false"), server.blockRows("b.x = 12"));
    }

    @Test
    void punchedOutFireIsLoggedAsBreak() {
        set(13, 64, 0, class_2246.STONE.method_9564());
        set(13, 65, 0, class_2246.field_10036.method_9564());
        // Steve hits the stone under the fire. The only row at x = 13 is a break of the fire one
        // block up, so the struck block itself is not logged.
        server.run("hit Steve 13 64 0");
        server.flush();
        List<String> rows = server.blockRows("b.x = 13");
        assertEquals(1, rows.size());
        // Splitting at " data=" drops the data part, so the check does not depend on the fire's
        // state properties.
        assertEquals("Steve break 13 65 0 type=minecraft:fire", rows.get(0).split(" data=")[0]);
    }

    @Test
    void leverAndDoorUseIsLoggedAsInteraction() {
        // The lever is placed and then used. Its interaction row shows powered=false.
        server.run("place Steve lever 14 64 0").run("use Steve 14 64 0");
        class_2680 door = class_2246.OAK_DOOR.method_9564();
        set(15, 64, 0, door.method_11657(class_2741.field_12533, class_2756.field_12607));
        set(15, 65, 0, door.method_11657(class_2741.field_12533, class_2756.field_12609));
        // A click on the upper half is logged at the lower one.
        server.run("use Steve 15 65 0");
        server.flush();
        // The condition b.action = 2 keeps only interactions, which leaves out the lever's place
        // row.
        assertEquals(List.of("Steve interaction 14 64 0 type=minecraft:lever data=face=floor,facing=north,powered=false",
                "Steve interaction 15 64 0 type=minecraft:oak_door data=facing=north,half=lower,open=false,powered=false"),
                server.blockRows("b.action = 2 AND b.x IN (14, 15)"));
    }

    @Test
    void containerTransactionsThroughTheMenuAreLogged() {
        // Opens the chest, puts in three diamonds, takes slot 0 back and closes the menu. Both
        // moves appear as source=menu rows, the add first and then the remove.
        server.run("place Steve chest 16 64 0").run("use Steve 16 64 0").run("put Steve diamond 3").run("take Steve 0")
                .run("close Steve");
        server.flush();
        assertEquals(List.of("Steve add 3 minecraft:diamond minecraft:chest source=menu",
                "Steve remove 3 minecraft:diamond minecraft:chest source=menu"), server.containerRows("c.x = 16"));
    }

    @Test
    void chatIsLoggedButCommandsAndBlankTextAreNot() {
        // Three lines: plain text, a slash command and blank text. Only the first is stored, at
        // Steve's position 0 64 0.
        server.run("chat Steve hello there").run("chat Steve /help").run("chat Steve");
        server.flush();
        assertEquals(List.of("Steve 0 64 0 hello there"),
                server.rows("SELECT u.user, c.x, c.y, c.z, c.message FROM co_chat c JOIN co_user u ON u.id = c.user").stream()
                        .map(row -> row.get("user") + " " + row.get("x") + " " + row.get("y") + " " + row.get("z") + " "
                                + row.get("message")).toList());
    }

    @Test
    void sessionsAndUsernamesAreLogged() {
        server.run("join Alex").run("quit Alex");
        server.flush();
        // Offline-mode id: a name-based UUID of "OfflinePlayer:" plus the name, computed the same
        // way for the expected value.
        String uuid = UUID.nameUUIDFromBytes("OfflinePlayer:Alex".getBytes(StandardCharsets.UTF_8)).toString();
        // Action 1 is the join and 0 the quit, in id order, both at the join position.
        assertEquals(List.of("1 0 64 0", "0 0 64 0"), server.rows("SELECT s.action, s.x, s.y, s.z FROM co_session s"
                + " JOIN co_user u ON u.id = s.user WHERE u.user = 'Alex' ORDER BY s.id").stream()
                .map(row -> row.get("action") + " " + row.get("x") + " " + row.get("y") + " " + row.get("z")).toList());
        assertEquals(List.of(uuid), server.rows("SELECT uuid FROM co_username_log WHERE user = 'Alex'").stream()
                .map(row -> row.get("uuid")).toList());
    }
}
