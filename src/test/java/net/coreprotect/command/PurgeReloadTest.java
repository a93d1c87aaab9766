/*
 * Tests /co purge on SQLite and /co reload. Each test starts a new server in its own temp folder
 * and flushes a join, two placements and a chat line before it runs. age pushes rows back so t:30d
 * treats them as old, and blocks lists the logged block rows as "world type" in write order, so
 * each purge is judged by what remains. Refusals and reload results are read with
 * TestServer.reply, while the background purge is awaited through the server output.
 */
package net.coreprotect.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.coreprotect.TestServer;

/**
 * /co purge on SQLite and /co reload, each on a fresh server where Steve placed stone at 1 64 1
 * and dirt at 2 64 1 and chatted.
 */
class PurgeReloadTest {

    @TempDir
    Path gameDir;
    private TestServer server;

    @BeforeEach
    void logSomeChanges() {
        // The config line is written before the mod reads config.yml; every other key keeps its
        // default.
        server = TestServer.start(gameDir, "log-cancelled-chat: false");
        server.run("join Steve").run("place Steve stone 1 64 1").run("place Steve dirt 2 64 1").run("chat Steve old news");
        server.flush();
    }

    @AfterEach
    void stop() {
        server.close();
    }

    private String reply(String to, String line, String expected) {
        return String.join("\n", server.reply(to, line, expected));
    }

    /** Moves rows 40 days into the past, as if they had been logged then. */
    private void age(String table, String condition) {
        // 3456000 seconds is 40 × 86400, so aged rows fall well behind t:30d.
        server.runtime().database().jdbi().useHandle(handle -> handle.execute("UPDATE " + table + " SET time = time - 3456000 WHERE " + condition));
    }

    private List<String> blocks() {
        // Joining the world and type maps shows names such as "minecraft:overworld minecraft:dirt"
        // instead of ids.
        return server.rows("SELECT w.world, m.type FROM co_block b JOIN co_world w ON w.id = b.wid JOIN co_type_map m ON m.id = b.type ORDER BY b.id")
                .stream().map(row -> row.get("world") + " " + row.get("type")).toList();
    }

    @Test
    void purgeRemovesRowsOlderThanTheTime() {
        // Only the stone at x 1 is aged, so the purge should remove exactly that row.
        age("co_block", "x = 1");
        server.run("/co purge t:30d");
        // The purge runs in the background, and a second one is refused until it ends.
        assertTrue(reply("console", "/co purge t:30d", "in progress").contains("A purge is in progress."));
        assertTrue(server.awaitOutput("of data removed."), server.output());
        assertTrue(server.output().contains("[CoreProtect] 1 row of data removed."), server.output());
        assertEquals(List.of("minecraft:overworld minecraft:dirt"), blocks());
        // The database was rebuilt and reopened; logging carries on into the new file.
        server.run("place Steve stone 3 64 3");
        server.flush();
        // The count is 2: the dirt kept by the purge plus the new stone.
        assertEquals(2, blocks().size());
    }

    @Test
    void purgeCanKeepToOneWorldOrOneBlockType() {
        // After teleporting to the nether, Steve's next placement is logged in that world.
        server.run("as Steve /co tp the_nether 1 64 1");
        server.flush();
        server.run("place Steve stone 1 64 1");
        server.flush();
        // With every block and chat row aged, only the r: and i: filters decide what each purge
        // removes.
        age("co_block", "1 = 1");
        age("co_chat", "1 = 1");
        // Only the nether stone goes; the overworld stone and dirt remain.
        assertTrue(reply("console", "/co purge t:30d r:#the_nether", "removed").contains("1 row of data removed."));
        assertEquals(List.of("minecraft:overworld minecraft:stone", "minecraft:overworld minecraft:dirt"), blocks());
        assertTrue(reply("console", "/co purge t:30d i:stone", "removed").contains("1 row of data removed."));
        assertEquals(List.of("minecraft:overworld minecraft:dirt"), blocks());
        // The i:stone purge left the chat row alone.
        assertEquals(1, server.rows("SELECT id FROM co_chat").size());
        // The two rows are the remaining dirt block and the chat line.
        assertTrue(reply("console", "/co purge t:30d r:#global", "removed").contains("2 rows of data removed."));
        assertEquals(List.of(), blocks());
        assertEquals(0, server.rows("SELECT id FROM co_chat").size());
    }

    @Test
    void purgeMistakesAreRefused() {
        // Each expected text is both what reply waits for and what the assertion checks.
        String[][] cases = {
            {"/co purge", "Missing parameters. Usage: /co purge t:<time>"},
            {"/co purge t:1h", "You can only purge data older than 24 hours."},
            {"/co purge t:30d u:Steve", "Invalid parameter \"u:Steve\"."},
            {"/co purge t:30d r:10", "Please specify a valid world."},
            {"/co purge t:30d r:#nosuch", "World \"nosuch\" not found."},
            {"/co purge t:30d i:zombie", "That action is not supported by this command."},
            {"/co purge t:30d i:notablock", "\"notablock\" is not a known block, item or entity type."},
        };
        for (String[] check : cases) {
            String text = reply("console", check[0], check[1]);
            assertTrue(text.contains(check[1]), check[0] + " -> " + text);
        }
        // A player's minimum age is 30 days, while the console's is 24 hours.
        assertTrue(reply("Steve", "as Steve /co purge t:10d", "purge").contains("You can only purge data older than 30 days."));
        server.player("Steve").setPermissionLevel(0);
        assertTrue(reply("Steve", "as Steve /co purge t:60d", "permission").contains("You do not have permission to do that."));
        // None of the refused purges removed a row, so both placements remain.
        assertEquals(2, blocks().size());
    }

    @Test
    void reloadAppliesTheEditedConfig() {
        // The whole file is replaced, so log-cancelled-chat is written again next to the new
        // max-radius of 5.
        TestServer.writeFile(gameDir.resolve("config/CoreProtect/config.yml"), "log-cancelled-chat: false\nmax-radius: 5\n");
        assertTrue(reply("console", "/co reload", "reload").contains("Configuration reloaded."));
        // A radius of 6 is over the new maximum of 5.
        assertTrue(reply("Steve", "as Steve /co l t:1h r:6", "radius").contains("The maximum lookup radius is 5."));
        // near asks for the default radius of 10, which is cut down to the new maximum.
        assertTrue(reply("Steve", "as Steve /co near", "Lookup Results").contains("Steve placed dirt"));
        server.player("Steve").setPermissionLevel(0);
        // At level 0, Steve is refused reload as well.
        assertTrue(reply("Steve", "as Steve /co reload", "permission").contains("You do not have permission to do that."));
    }
}
