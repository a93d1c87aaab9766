/*
 * Runs /co help, status, consumer, teleport and tab completion against a single server started
 * once for the class, with Steve, Tom and Guest joined. Each check sends a line through
 * TestServer.reply, which gathers only the messages the chosen sender got after that line and
 * waits until one holds the expected text. Completion is asked of the Brigadier dispatcher
 * directly. Because the server, its database and the static consumer flag are shared by all tests,
 * each test places at its own coordinates and returns the consumer to running before it ends.
 */
package net.coreprotect.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.junit.jupiter.api.io.TempDir;

import net.coreprotect.TestServer;
import net.coreprotect.consumer.Consumer;
import net.minecraft.class_2168;
import net.minecraft.class_3222;

/** help, status, consumer, teleport and tab completion on one server; Guest is no operator. */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class CommandJobsTest {

    /**
     * Kept for the whole class under the PER_CLASS lifecycle, so rows and player positions left by
     * one test are still there for the next.
     */
    private TestServer server;

    /**
     * PER_CLASS is what lets this non-static method run once, and the injected temp folder serves
     * every test.
     */
    @BeforeAll
    void start(@TempDir Path gameDir) {
        server = TestServer.start(gameDir);
        server.run("join Steve").run("join Tom").run("join Guest");
        // Level 0 makes every /co subcommand and completion refused for Guest, while Steve and Tom
        // are left as joined.
        server.player("Guest").setPermissionLevel(0);
    }

    @AfterAll
    void stop() {
        server.close();
    }

    /**
     * Joining with newlines lets one contains() check look across the whole reply; on a timeout
     * the text lacks the expected part and becomes the assertion message.
     */
    private String reply(String to, String line, String expected) {
        return String.join("\n", server.reply(to, line, expected));
    }

    /**
     * The input has no leading slash, as the dispatcher parses it, and join() blocks until the
     * suggestions future completes.
     */
    private List<String> suggest(String input, class_2168 source) {
        return server.server.dispatcher().getCompletionSuggestions(input, source).join().getList();
    }

    @Test
    void helpListsTheCommandsAndExplainsOne() {
        String list = reply("console", "/co", "help <command>");
        assertTrue(list.contains("CoreProtect Help") && list.contains("/co lookup <params> - Search the logged data."), list);
        assertTrue(list.contains("/co purge t:<time>") && list.contains("/co migrate-db"), list);
        String purge = reply("console", "/co help purge", "#optimize");
        assertTrue(purge.contains("r:#<world>") && purge.contains("i:<blocks>"), purge);
        assertTrue(reply("console", "/co help dance", "not found").contains("Command /co dance not found."));
        // A player sees only what they may run, and migrate-db is the console's.
        String steve = reply("Steve", "as Steve /co help", "help <command>");
        assertFalse(steve.contains("migrate-db"), steve);
        // The wait text "permission" matches the refusal, so Guest's reply returns as soon as it
        // arrives.
        assertTrue(reply("Guest", "as Guest /co help", "permission").contains("You do not have permission to do that."));
        assertTrue(reply("console", "/co dance", "not found").contains("Command /co dance not found."));
    }

    @Test
    void statusReportsVersionDatabaseAndConsumer() {
        // Waiting for "WorldEdit" holds the reply until that status line has come. It reads
        // disabled because the server was started without extra mods.
        String text = reply("console", "/co status", "WorldEdit");
        assertTrue(text.contains("CoreProtect Status") && text.contains("Version: CoreProtect Fabric v"), text);
        // "queued (running)" holds only because the consumer test below always clears the paused
        // flag, whatever order the tests run in.
        assertTrue(text.contains("Database: SQLite") && text.contains("queued (running)"), text);
        assertTrue(text.contains("WorldEdit logging: disabled"), text);
        assertTrue(reply("Guest", "as Guest /co status", "permission").contains("You do not have permission"));
    }

    @Test
    void consumerPauseHoldsRowsBackUntilResumed() {
        // The finally matters because TestServer.flush counts quiet rounds only while the consumer
        // is not paused, so a flag left set would make every later flush wait its full 10 s.
        try {
            assertTrue(reply("console", "/co consumer pause", "consumer").contains("The consumer has been paused."));
            // The reply shows that stop is taken as pause.
            assertTrue(reply("console", "/co consumer stop", "consumer").contains("The consumer is already paused."));
            server.run("place Steve stone 3 64 3");
            // A fixed sleep stands in for flush here, since flush would only run out its deadline
            // while paused.
            TestServer.sleep(500L);
            assertTrue(server.rows("SELECT id FROM co_block WHERE x = 3 AND z = 3").isEmpty());
            // A pending count above zero shows the placement was queued and held, not dropped.
            assertTrue(server.runtime().consumer().pending() > 0);
            assertTrue(reply("console", "/co status", "queued").contains("queued (paused)"));
            assertTrue(reply("console", "/co consumer resume", "consumer").contains("The consumer has been resumed."));
            server.flush();
            assertEquals(1, server.rows("SELECT id FROM co_block WHERE x = 3 AND z = 3").size());
        } finally {
            Consumer.setPaused(false);
        }
        // start is taken as resume, so it finds the consumer already running.
        assertTrue(reply("console", "/co consumer start", "consumer").contains("The consumer is already resumed."));
        assertTrue(reply("console", "/co consumer dance", "Missing").contains("/co consumer <pause|resume>"));
        assertTrue(reply("Steve", "as Steve /co consumer pause", "console").contains("Please run this command from the console."));
        // Confirms the shared flag is clear for the other tests.
        assertFalse(Consumer.isPaused());
    }

    @Test
    void teleportMovesThePlayerOntoAFloor() {
        class_3222 tom = server.player("Tom");
        server.run("place Steve stone 10 64 10");
        server.run("as Tom /co tp 10 70 10");
        // A second teleport right after the first is refused by the throttle; the first one still
        // completes.
        assertTrue(reply("Tom", "as Tom /co tp 0 64 0", "wait").contains("Please wait a moment before trying again."));
        server.flush();
        // The column is searched downward from y 70 for a floor with room above it.
        assertEquals(List.of(10.0, 65.0, 10.0), List.of(tom.method_23317(), tom.method_23318(), tom.method_23321()));
        // Each sleep of 600 ms lets the throttle seen above lapse before the next teleport.
        TestServer.sleep(600L);
        server.run("as Tom /co tp the_nether 5 70 5");
        server.flush();
        assertEquals("the_nether", tom.method_51469().method_27983().method_29177().method_12832());
        TestServer.sleep(600L);
        assertTrue(reply("Tom", "as Tom /co tp nosuch 1 2 3", "not found").contains("World \"nosuch\" not found."));
        TestServer.sleep(600L);
        assertTrue(reply("Tom", "as Tom /co tp 5", "Missing").contains("/co teleport <world> <x> <y> <z>"));
        assertTrue(reply("console", "/co tp 1 2 3", "teleport").contains("Only players can teleport."));
        assertTrue(reply("Guest", "as Guest /co tp 1 2 3", "permission").contains("You do not have permission"));
    }

    @Test
    void tabCompletionOffersCommandsAndParameterValues() {
        class_2168 console = server.server.consoleSource();
        // Only these ten come back, yet "co consumer p" below still completes, so a subcommand
        // missing from this list can still offer its own values.
        assertEquals(List.of("help", "inspect", "lookup", "near", "purge", "reload", "restore", "rollback", "status", "undo"), suggest("co ", console));
        assertEquals(List.of("reload", "restore"), suggest("co re", console));
        // The typed "st" matches Steve, so names are matched regardless of case.
        assertEquals(List.of("u:Steve"), suggest("co l u:st", console));
        assertEquals(List.of("a:+container"), suggest("co l a:+con", console));
        assertEquals(List.of("a:block,-container"), suggest("co l a:block,-con", console));
        // containsAll allows other worlds to appear among the region suggestions.
        assertTrue(suggest("co l r:#", console).containsAll(List.of("r:#global", "r:#overworld", "r:#the_nether")));
        assertTrue(suggest("co rollback i:ston", console).contains("i:stone"));
        assertEquals(List.of("t:", "u:", "r:", "a:", "i:", "e:", "f:", "page:", "rows:", "#count"), suggest("co lookup ", console));
        // For purge, "r" offers only the bare prefix and the global region.
        assertEquals(List.of("r:", "r:#global"), suggest("co purge r", console));
        assertEquals(List.of("pause"), suggest("co consumer p", console));
        // Guest may run no subcommand, so nothing is offered.
        assertEquals(List.of(), suggest("co ", server.player("Guest").method_64396()));
    }
}
