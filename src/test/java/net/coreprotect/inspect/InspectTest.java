/*
 * Checks /co inspect and the lookups its clicks produce, on one shared server whose history
 * logSomeChanges builds once before any test. Setup ends by turning the inspector on for Steve, so
 * Steve's hit, break and use lines return block, container or sign history instead of changing the
 * world. Alex's toggling is checked separately. Every click goes through click(), which waits for
 * an expected reply fragment and then pauses so the next click is not throttled or dropped as a
 * repeat.
 */
package net.coreprotect.inspect;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.junit.jupiter.api.io.TempDir;

import net.coreprotect.TestServer;
import net.coreprotect.event.FabricSignEvents;
import net.minecraft.class_2246;
import net.minecraft.class_2281;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2561;
import net.minecraft.class_2625;
import net.minecraft.class_2745;
import net.minecraft.class_2877;
import net.minecraft.class_3222;

/**
 * /co inspect and the clicks it turns into lookups: a stone at 1 64 1, a chest with diamonds at
 * 5 64 5, a sign reading "Hello" at 7 64 7, nine place-and-break rounds at 4 64 4, nothing at 9 64 9.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class InspectTest {

    private TestServer server;

    /**
     * The temp directory comes in as a parameter of this per-class method, so no static field is
     * needed.
     */
    @BeforeAll
    void logSomeChanges(@TempDir Path gameDir) {
        server = TestServer.start(gameDir);
        server.run("join Steve").run("join Alex").run("place Steve stone 1 64 1").run("place Steve stone 2 64 2");
        server.run("place Steve chest 5 64 5").run("use Steve 5 64 5").run("put Steve diamond 3").run("close Steve");
        // Nine rounds of place and break give eighteen rows at 4 64 4. At seven rows a page that
        // is pages of 7, 7 and 4, which inspectResultsArePaged counts.
        for (int round = 0; round < 9; round++) {
            server.run("place Steve dirt 4 64 4").run("break Steve 4 64 4");
        }
        server.run("place Steve oak_sign 7 64 7");
        class_3222 steve = server.player("Steve");
        class_2338 signPos = new class_2338(7, 64, 7);
        class_2877 packet = new class_2877(signPos, true, "Hello");
        // What the game does with a sign edit packet, with the calls the packet listener mixin adds.
        server.onThread(() -> {
            FabricSignEvents.captureBefore(steve, packet);
            class_2625 sign = (class_2625) server.overworld().method_8321(signPos);
            sign.method_49840(sign.method_49853().method_49857(0, class_2561.method_43470("Hello")), true);
            FabricSignEvents.logAfter(steve, packet);
        });
        // Flushes before turning the inspector on, so the container and sign rows are stored
        // before any click looks them up.
        server.flush();
        // From here on Steve's clicks are inspections, which the tests rely on.
        server.run("as Steve /co inspect on");
    }

    @AfterAll
    void stop() {
        server.close();
    }

    /** A click's answer; the pause keeps the next click clear of the inspect throttle and repeat filter. */
    private String click(String player, String line, String expected) {
        // Joins the reply lines with newlines so a test can search the text or count lines in it.
        String text = String.join("\n", server.reply(player, line, expected));
        TestServer.sleep(300L);
        return text;
    }

    @Test
    void inspectCommandTogglesTheInspector() {
        // The console is refused. The two bare toggles switch Alex on and then off, and an unknown
        // argument gets the usage line.
        assertTrue(click("console", "/co inspect", "players").contains("Only players can use the inspector."));
        assertTrue(click("Alex", "as Alex /co inspect", "Inspector").contains("Inspector now enabled."));
        assertTrue(click("Alex", "as Alex /co inspect", "Inspector").contains("Inspector now disabled."));
        assertTrue(click("Alex", "as Alex /co inspect maybe", "Missing").contains("/co inspect <on|off>"));
        // With the inspector off, a break is an ordinary break again.
        server.run("break Alex 2 64 2");
        assertTrue(server.block(2, 64, 2).method_26215());
    }

    @Test
    void clickingABlockShowsItsHistoryAndLeavesItStanding() {
        // The hit shows the block's history with its coordinates. The break shows the same history
        // and leaves the stone in place.
        String hit = click("Steve", "hit Steve 1 64 1", "placed stone");
        assertTrue(hit.contains("(x1/y64/z1)") && hit.contains("Steve placed stone"), hit);
        String broken = click("Steve", "break Steve 1 64 1", "placed stone");
        assertTrue(broken.contains("Steve placed stone"), broken);
        assertTrue(server.block(1, 64, 1).method_27852(class_2246.STONE));
        // Nothing was ever logged at 9 64 9.
        assertTrue(click("Steve", "hit Steve 9 64 9", "No data").contains("No data found"));
    }

    @Test
    void clickingADoubleChestHalfShowsItsOwnChestOnly() {
        // Two double chests facing north side by side, 10-11 and 12-13; a left half's partner is
        // to its east.
        server.onThread(() -> {
            // All four halves are set without a player, so only Alex's later menu moves are logged
            // for them.
            for (int x = 10; x < 14; x++) {
                server.overworld().method_8501(new class_2338(x, 64, 12), class_2246.field_10034.method_9564()
                        .method_11657(class_2281.field_10768, class_2350.field_11043)
                        .method_11657(class_2281.field_10770, x % 2 == 0 ? class_2745.field_12574 : class_2745.field_12571));
            }
        });
        // Sticks go into the 10-11 chest and arrows into the 12-13 chest.
        server.run("use Alex 10 64 12").run("put Alex stick 2").run("close Alex");
        server.run("use Alex 12 64 12").run("put Alex arrow 5").run("close Alex");
        server.flush();
        // Steve clicks 11, the other half of the stick chest. The arrows next door must not
        // appear, so the lookup covers both halves of one chest and no more.
        String chest = click("Steve", "use Steve 11 64 12", "stick");
        assertTrue(chest.contains("Alex added x2 stick") && !chest.contains("arrow"), chest);
    }

    @Test
    void clickingAContainerOrASignShowsItsTransactionsOrText() {
        // This click also makes 5 64 5 Steve's last inspected container, which the u:#container
        // lookup below depends on.
        String chest = click("Steve", "use Steve 5 64 5", "diamond");
        assertTrue(chest.contains("Container Transactions") && chest.contains("Steve added x3 diamond"), chest);
        // u:#container looks up the container inspected last.
        String lookup = click("Steve", "as Steve /co l u:#container t:1h", "Lookup Results");
        assertTrue(lookup.contains("Steve added x3 diamond") && !lookup.contains("placed"), lookup);
        // Alex never inspected a container with the inspector on, so the same lookup is refused
        // for him.
        assertTrue(click("Alex", "as Alex /co l u:#container t:1h", "container").contains("No container found. Inspect a container first."));
        String sign = click("Steve", "use Steve 7 64 7", "Hello");
        assertTrue(sign.contains("Hello"), sign);
    }

    @Test
    void inspectResultsArePaged() {
        // Eighteen rows at seven a page give pages of 7, 7 and 4 lines containing " ago ".
        String first = click("Steve", "hit Steve 4 64 4", "Page 1/3");
        assertEquals(7, first.lines().filter(line -> line.contains(" ago ")).count(), first);
        // Both /co l 2 and /co page 3 page through the inspect result just shown.
        String second = click("Steve", "as Steve /co l 2", "Page 2/3");
        assertEquals(7, second.lines().filter(line -> line.contains(" ago ")).count(), second);
        String third = click("Steve", "as Steve /co page 3", "Page 3/3");
        assertEquals(4, third.lines().filter(line -> line.contains(" ago ")).count(), third);
        // The oldest row, the first placement, falls on the last page because results come newest
        // first.
        assertTrue(third.contains("Steve placed dirt"), third);
        assertTrue(click("Steve", "as Steve /co l 4", "page").contains("No results found on that page."));
    }

    @Test
    void inspectorNeedsTheInspectNode() {
        class_3222 alex = server.player("Alex");
        click("Alex", "as Alex /co inspect on", "enabled");
        // The permission level drops after the inspector is on. The next hit is then refused and
        // also switches the inspector off.
        alex.setPermissionLevel(0);
        try {
            assertTrue(click("Alex", "hit Alex 1 64 1", "permission").contains("You do not have permission to do that."));
            assertFalse(server.runtime().inspectManager().isInspecting(alex.method_5845()));
            assertTrue(click("Alex", "as Alex /co inspect", "permission").contains("You do not have permission to do that."));
        } finally {
            // Restores level 4 even when an assertion fails, because Alex and the server are
            // shared with the other tests.
            alex.setPermissionLevel(4);
        }
    }
}
