/*
 * Runs the mod against the test MariaDB with a table prefix of its own. Every table with that
 * prefix is dropped before and after each test, so no test sees another's rows. Each test starts
 * its own server with TestServer.mysqlConfig. The tests check the tables created at start-up,
 * logging, lookup and rollback on MySQL, that rows survive a restart, and that a wrong password
 * leaves the mod with no database and no commands.
 */
package net.coreprotect.database;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.coreprotect.TestServer;

/** The mod keeping its tables in the test MariaDB: start-up, logging, lookup and rollback there. */
class MysqlStorageTest {

    private static final String PREFIX = TestServer.mysqlPrefix("store");

    @TempDir
    Path gameDir;
    private TestServer server;

    @BeforeEach
    void dropTables() {
        TestServer.dropMysqlTables(PREFIX);
    }

    @AfterEach
    void stop() {
        // A test that fails before assigning server leaves it null, so close is guarded; the
        // tables are dropped either way.
        if (server != null) {
            server.close();
        }
        TestServer.dropMysqlTables(PREFIX);
    }

    /**
     * SHOW TABLES rows have one column, so the first value of each row is the table name. Only
     * names with this class's prefix are kept, and they are sorted so they can be compared with
     * the alphabetical list below.
     */
    private List<String> tables() {
        return server.rows("SHOW TABLES").stream().map(row -> row.values().iterator().next().toString())
                .filter(table -> table.startsWith(PREFIX)).sorted().toList();
    }

    @Test
    void startupCreatesThePrefixedTables() {
        server = TestServer.start(gameDir, TestServer.mysqlConfig(PREFIX, true));
        assertTrue(server.runtime().database().isMysql());
        assertEquals(Stream.of("block", "chat", "command", "container", "data_map", "database_lock", "item", "session", "sign",
                "type_map", "user", "username_log", "version", "world").map(name -> PREFIX + name).toList(), tables());
        // After start-up the version table holds exactly one row and the lock table a row with id
        // 1. The 1L and 1 literals match the Long and Integer values those rows return.
        assertEquals(1L, server.rows("SELECT COUNT(*) AS n FROM " + PREFIX + "version").get(0).get("n"));
        assertEquals(1, server.rows("SELECT id FROM " + PREFIX + "database_lock").get(0).get("id"));
        // With MySQL configured, no database.db file is created in the config folder.
        assertFalse(Files.exists(gameDir.resolve("config/CoreProtect/database.db")));
    }

    @Test
    void placedAndBrokenBlockIsLoggedLookedUpAndRolledBackOnMysql() {
        server = TestServer.start(gameDir, TestServer.mysqlConfig(PREFIX, true));
        server.run("join Steve").run("place Steve stone 1 64 1").run("place Steve dirt 2 64 1").run("break Steve 1 64 1");
        server.flush();
        // Actions read in insertion order: 1, 1 for the two places, then 0 for the break of the
        // first block.
        assertEquals(List.of(1, 1, 0), server.rows("SELECT action FROM " + PREFIX + "block ORDER BY id").stream()
                .map(row -> ((Number) row.get("action")).intValue()).toList());

        server.run("/co lookup u:Steve t:1h");
        assertTrue(server.awaitOutput("Steve placed dirt."));
        assertTrue(server.output().contains("Steve broke stone."));
        // The lookup holds the consumer paused a moment after answering; a rollback then is refused as busy.
        server.flush();

        // r:#global widens the rollback to every position. Afterwards both positions pass
        // method_26215, and all three rows, including the break, carry rolled_back = 1.
        server.run("/co rollback u:Steve t:1h r:#global");
        assertTrue(server.awaitOutput("Rollback completed"));
        server.flush();
        assertTrue(server.block(1, 64, 1).method_26215());
        assertTrue(server.block(2, 64, 1).method_26215());
        assertEquals(3L, server.rows("SELECT COUNT(*) AS n FROM " + PREFIX + "block WHERE rolled_back = 1").get(0).get("n"));
    }

    @Test
    void restartOnExistingTablesKeepsTheirRows() {
        // Indexes already exist on the second start; MySQL has no CREATE INDEX IF NOT EXISTS.
        server = TestServer.start(gameDir, TestServer.mysqlConfig(PREFIX, true));
        server.run("join Steve").run("place Steve stone 1 64 1");
        server.flush();
        server.close();
        // The second start runs on the tables the first one left. The single block row must still
        // be there and findable by lookup, so start-up must neither recreate nor empty existing
        // tables.
        server = TestServer.start(gameDir, TestServer.mysqlConfig(PREFIX, true));
        assertTrue(server.runtime().database().isMysql());
        assertEquals(1L, server.rows("SELECT COUNT(*) AS n FROM " + PREFIX + "block").get(0).get("n"));
        server.run("/co lookup u:Steve t:1h");
        assertTrue(server.awaitOutput("Steve placed stone."));
    }

    @Test
    void wrongPasswordLeavesTheModInertWithoutCommands() {
        String[] config = TestServer.mysqlConfig(PREFIX, true);
        // The last entry of the config array is overwritten with a bad password, so the connection
        // at start-up fails.
        config[config.length - 1] = "mysql-password: wrong";
        server = TestServer.start(gameDir, config);
        assertNull(server.runtime().database());
        server.run("/co status");
        // With no database, /co is not registered at all, so the server's own unknown-command
        // reply is expected.
        assertTrue(server.output().contains("Unknown or incomplete command"));
    }
}
