/*
 * Runs /co lookup, /co near and paging on one shared server and reads the reply text, either from
 * the console or as a player through TestServer's "as" prefix. Setup logs a fixed set of changes
 * before any test: Steve has four block rows and Alex one. Most tests count reply lines containing
 * " ago ", one per result row, so their numbers trace back to that setup. Guest stays at
 * permission level 0 so refusals can be checked, and a test that raises it restores it in a
 * finally block. One test adds rows for its own user far from the others so it does not change
 * counts elsewhere.
 */
package net.coreprotect.lookup;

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

/**
 * /co lookup, paging and /co near on one server. Steve placed stone and dirt near 0 64 0, broke
 * the stone and placed planks far away; Alex placed stone nearby; Steve chatted.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class LookupTest {

    private TestServer server;

    @BeforeAll
    void logSomeChanges(@TempDir Path gameDir) {
        // Chat is logged by the chat event only when cancelled chat is not logged from the packet.
        server = TestServer.start(gameDir, "log-cancelled-chat: false");
        // Guest joins like the others but at level 0, so Guest's lookup commands are refused.
        server.run("join Steve").run("join Alex").run("join Guest");
        server.player("Guest").setPermissionLevel(0);
        // Stone at 1 64 1 is placed and then broken, and dirt goes to 2 64 1. Planks go far out at
        // 60 64 60, where radius lookups leave them out, and Alex's stone goes to 3 64 3.
        server.run("place Steve stone 1 64 1").run("place Steve dirt 2 64 1").run("break Steve 1 64 1")
                .run("place Steve oak_planks 60 64 60").run("place Alex stone 3 64 3").run("chat Steve hello there");
        server.flush();
    }

    @AfterAll
    void stop() {
        server.close();
    }

    private String console(String line, String expected) {
        return String.join("\n", server.reply("console", line, expected));
    }

    /**
     * Prefixes the line with "as <player>" so it runs as that player, and takes that player's
     * replies.
     */
    private String as(String player, String line, String expected) {
        return String.join("\n", server.reply(player, "as " + player + " " + line, expected));
    }

    @Test
    void lookupListsAUsersChangesNewestFirst() {
        String text = console("/co lookup u:Steve t:1h a:block", "placed stone");
        assertTrue(text.contains("Lookup Results"), text);
        // Four rows, newest first: the planks place, stone break, dirt place and stone place. So
        // row 0 is the planks and row 3 the first stone.
        List<String> rows = text.lines().filter(line -> line.contains(" ago ")).toList();
        assertEquals(4, rows.size(), text);
        assertTrue(rows.get(0).contains("Steve placed oak_planks"), text);
        assertTrue(rows.get(1).contains("Steve broke stone"), text);
        assertTrue(rows.get(3).contains("Steve placed stone"), text);
        assertTrue(text.contains("(x1/y64/z1/overworld)"), text);
        // The four rows fill exactly one page, so no Page line appears.
        assertFalse(text.contains("Alex") || text.contains("Page"), text);
    }

    @Test
    void actionIncludeAndExcludeFiltersNarrowTheRows() {
        // a:-block keeps only breaks and a:+block only places. The later lines narrow by i: type,
        // e: type or e: user.
        String breaks = console("/co l u:Steve t:1h a:-block", "Lookup Results");
        assertTrue(breaks.contains("broke stone") && !breaks.contains("placed"), breaks);
        String places = console("/co l u:Steve t:1h a:+block", "Lookup Results");
        assertTrue(places.contains("placed dirt") && !places.contains("broke"), places);
        String stone = console("/co l u:Steve,Alex t:1h i:stone", "Lookup Results");
        assertTrue(stone.contains("Alex placed stone") && stone.contains("Steve broke stone") && !stone.contains("dirt"), stone);
        String notStone = console("/co l u:Steve t:1h a:block e:stone", "Lookup Results");
        assertTrue(notStone.contains("placed dirt") && !notStone.contains("stone"), notStone);
        String notAlex = console("/co l r:#global t:1h a:block i:stone e:Alex", "Lookup Results");
        assertTrue(notAlex.contains("Steve") && !notAlex.contains("Alex"), notAlex);
        String chat = console("/co l u:Steve a:chat", "hello there");
        assertTrue(chat.contains("hello there"), chat);
    }

    @Test
    void countFlagReportsTheNumberOfRows() {
        // The expected count comes from the database itself rather than a fixed number.
        long stored = server.rows("SELECT COUNT(*) AS n FROM co_block b JOIN co_user u ON u.id = b.user WHERE u.user = 'Steve'")
                .stream().mapToLong(row -> ((Number) row.get("n")).longValue()).sum();
        String text = console("/co l u:Steve t:1h a:block #count", "found");
        assertTrue(text.contains(stored + " rows found."), stored + " / " + text);
    }

    @Test
    void radiusLookupAndNearStayAroundThePlayer() {
        // Steve is at 0 64 0, so r:5 reaches the rows at x 1 to 3 but not 60 64 60.
        String radius = as("Steve", "/co l r:5 t:1h", "Lookup Results");
        assertTrue(radius.contains("Alex placed stone") && radius.contains("Steve placed dirt"), radius);
        assertFalse(radius.contains("oak_planks"), radius);
        String near = as("Alex", "/co near", "Lookup Results");
        assertTrue(near.contains("Steve broke stone") && !near.contains("oak_planks"), near);
        // /co near needs a player's position, so the console is refused.
        assertTrue(console("/co near", "player").contains("A radius lookup can only be run by a player"));
    }

    @Test
    void pagesOfTheLastLookup() {
        // Five rows for Steve and Alex at four a page give two pages. Page 2 holds one row, the
        // oldest: Steve's first stone.
        String first = as("Alex", "/co l u:Steve,Alex t:1h a:block", "Page 1/2");
        assertEquals(4, first.lines().filter(line -> line.contains(" ago ")).count(), first);
        String second = as("Alex", "/co l 2", "ago");
        assertTrue(second.contains("Steve placed stone"), second);
        assertEquals(1, second.lines().filter(line -> line.contains(" ago ")).count(), second);
        assertTrue(as("Alex", "/co page 3", "on that page").contains("No results found on that page."));
        // rows:10 raises the page size so all five rows fit on page 1.
        String all = as("Alex", "/co l 1 rows:10", "ago");
        assertEquals(5, all.lines().filter(line -> line.contains(" ago ")).count(), all);
        // Paging is refused for Guest at level 0. At level 2 it passes the check, but Guest has no
        // earlier lookup of its own.
        assertTrue(as("Guest", "/co page 2", "permission").contains("You do not have permission"));
        server.player("Guest").setPermissionLevel(2);
        try {
            assertTrue(as("Guest", "/co l 2", "previous").contains("No previous lookup found"));
        } finally {
            server.player("Guest").setPermissionLevel(0);
        }
    }

    @Test
    void playersGetAtMostAHundredRowsAPage() {
        // 150 copies of the dirt row, under a user of their own and far from the other rows.
        server.runtime().database().jdbi().useHandle(handle -> {
            handle.execute("INSERT INTO co_user (time, user, uuid) VALUES (0, 'Bulk', NULL)");
            handle.execute("INSERT INTO co_block (time, user, wid, x, y, z, type, data, blockdata, action, rolled_back)"
                    + " WITH RECURSIVE n(i) AS (SELECT 1 UNION ALL SELECT i + 1 FROM n WHERE i < 150)"
                    + " SELECT b.time, u.id, b.wid, 200, b.y, 200, b.type, b.data, b.blockdata, b.action, 0 FROM n, co_block b, co_user u"
                    + " WHERE b.x = 2 AND b.z = 1 AND u.user = 'Bulk'");
        });
        // A player asking for rows:500 gets only 100 rows, which makes page 1 of 2.
        String player = as("Steve", "/co l u:Bulk t:1h rows:500", "Page 1/2");
        assertEquals(100, player.lines().filter(line -> line.contains(" ago ")).count(), player);
        // The console gets all 150 rows on one unpaged reply.
        String console = console("/co l u:Bulk t:1h rows:500", "Lookup Results");
        assertEquals(150, console.lines().filter(line -> line.contains(" ago ")).count());
        assertFalse(console.contains("Page"));
    }

    @Test
    void lookupMistakesAreRefused() {
        // Each case pairs a console line with a fragment its reply must contain. The last case is
        // a valid time range with nothing in it.
        String[][] cases = {
            {"/co l", "Missing parameters. Usage: /co l <params>"},
            {"/co l u:Steve t:1h a:dance", "That is not a valid action."},
            {"/co l u:Steve", "Please specify the time to look up."},
            {"/co l u:Steve t:1h-1h", "Invalid time range"},
            {"/co l t:1h r:abc", "Please enter a valid radius."},
            {"/co l t:1h r:5", "A radius lookup can only be run by a player in the game."},
            {"/co l u:Steve t:1h r:#nosuch", "World \"nosuch\" not found."},
            {"/co l u:Steve t:1h a:block i:zombie", "Entity types can only be used with the kill action."},
            {"/co l t:1h a:inventory", "Please specify a user for this action."},
            {"/co l u:Steve a:chat i:stone", "\"i:\" can't be used with that action."},
            {"/co l t:1h", "Please specify a user, block type or radius."},
            {"/co l u:Nobody t:1h", "User \"nobody\" not found."},
            {"/co l u:Alex t:1h a:session i:stone", "\"i:\" can't be used with that action."},
            {"/co l u:Steve t:2h-1h", "No results found."},
        };
        for (String[] check : cases) {
            // The expected fragment is also the text the reply is waited on for.
            String text = console(check[0], check[1]);
            assertTrue(text.contains(check[1]), check[0] + " -> " + text);
        }
        // The radius cap is checked as a player, since the console can't run a radius lookup at
        // all.
        String text = as("Steve", "/co l t:1h r:500", "maximum");
        assertTrue(text.contains("The maximum lookup radius is 100. Use \"r:#global\" to search every world."), text);
    }

    @Test
    void playersWithoutTheLookupNodeAreRefused() {
        // Guest is at level 0 here, so every lookup form, including /co near and r:#global, must
        // be refused without showing results.
        for (String line : List.of("/co l u:Steve t:1h", "/co near", "/co lookup r:#global t:1h")) {
            String text = as("Guest", line, "permission");
            assertTrue(text.contains("You do not have permission to do that."), line + " -> " + text);
            assertFalse(text.contains("Lookup Results"), text);
        }
    }
}
