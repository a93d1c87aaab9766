/*
 * Tests /co migrate-db on a server started on SQLite whose config already names the test MariaDB
 * and a table prefix of its own. The prefixed MariaDB tables are dropped before each start and
 * after each stop. Only the refusal case goes through the console command. The other two call
 * MigrateDatabaseSubcommand.migrate directly with a sender that records its messages in said, and
 * the tests compare row counts per table in the source and the target.
 */
package net.coreprotect.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.coreprotect.CoreProtect;
import net.coreprotect.TestServer;
import net.coreprotect.config.ConfigService;
import net.coreprotect.database.CoreProtectDatabase;
import net.coreprotect.database.DatabaseBootstrap;
import net.coreprotect.platform.PlatformSender;
import net.coreprotect.services.CoreProtectRuntime;

/** /co migrate-db: refused without a donation key; the copy behind that check, SQLite into MariaDB. */
class MigrateDatabaseTest {

    /**
     * The process id in the prefix keeps parallel builds on one MariaDB from sharing tables.
     */
    private static final String PREFIX = TestServer.mysqlPrefix("migrate");
    /**
     * These are the 13 table suffixes counted on both sides: after "co_" for SQLite and after
     * PREFIX for MariaDB.
     */
    private static final List<String> TABLES = List.of("user", "username_log", "world", "type_map", "data_map", "block",
            "container", "item", "chat", "command", "session", "sign", "version");

    /**
     * Each test gets a new folder, so its SQLite file and config.yml start fresh.
     */
    @TempDir
    Path gameDir;
    private TestServer server;
    /**
     * Each test runs on a new instance under JUnit's default lifecycle, so this list starts empty
     * for every test.
     */
    private final List<String> said = new ArrayList<>();
    /**
     * The sender passes every permission check and records its messages, so the tests can read
     * what migrate reported instead of scanning the server output.
     */
    private final PlatformSender console = new PlatformSender() {
        @Override
        public String name() {
            return "CONSOLE";
        }

        @Override
        public boolean hasPermission(String permission) {
            return true;
        }

        @Override
        public void sendMessage(String message) {
            said.add(message);
        }
    };

    @BeforeEach
    void startOnSqlite() {
        // Dropping before the start as well means tables left by an interrupted run cannot make
        // the target look non-empty.
        TestServer.dropMysqlTables(PREFIX);
        // The server starts with use-mysql false, so the mod logs to SQLite while the MariaDB
        // settings are already in the file.
        server = TestServer.start(gameDir, TestServer.mysqlConfig(PREFIX, false));
    }

    @AfterEach
    void stop() {
        server.close();
        TestServer.dropMysqlTables(PREFIX);
    }

    private Map<String, Long> counts(String prefix) {
        Map<String, Long> counts = new LinkedHashMap<>();
        // server.rows always queries the mod's current database, so counts("co_") only works
        // before the switch and counts(PREFIX) only after it.
        TABLES.forEach(table -> counts.put(table,
                ((Number) server.rows("SELECT COUNT(*) AS n FROM " + prefix + table).get(0).get("n")).longValue()));
        return counts;
    }

    private void switchConfigToMysql() {
        // The whole file is rewritten with use-mysql true, which is the state migrate asks for in
        // its refusal message.
        TestServer.writeFile(gameDir.resolve("config/CoreProtect/config.yml"), String.join("\n", TestServer.mysqlConfig(PREFIX, true)));
    }

    private void migrateToMysql() {
        CoreProtectRuntime runtime = server.runtime();
        // The assertions that follow run straight after this call, so they rely on migrate having
        // finished its copy and switch before it returns.
        MigrateDatabaseSubcommand.migrate(CoreProtect.getInstance(), runtime, runtime.config(), runtime.database(),
                MigrateDatabaseSubcommand.MigrationTarget.MYSQL, console);
    }

    @Test
    void migrateDbWithoutDonationKeyIsRefused() {
        server.run("/co migrate-db mysql");
        // Without the key the command answers only in the server output, so awaitOutput is used.
        assertTrue(server.awaitOutput("A valid donation key is required for this command."));
        assertTrue(server.runtime().database().isSqlite());
    }

    @Test
    void migrationCopiesEveryTableIntoMysqlAndSwitchesToIt() {
        // The verbs fill the user, world, block, container and session tables, among others.
        server.run("join Steve").run("place Steve stone 1 64 1").run("place Steve chest 5 64 5").run("use Steve 5 64 5")
                .run("put Steve diamond 3").run("close Steve").run("break Steve 1 64 1").run("quit Steve");
        server.flush();
        // Rows of the tables the start's verbs don't fill.
        server.runtime().database().jdbi().useHandle(handle -> {
            // The inserts use user id 1 and world id 1, which the verbs above have already
            // created.
            handle.execute("INSERT INTO co_chat (time, user, wid, x, y, z, message) VALUES (1, 1, 1, 0, 64, 0, 'hello')");
            handle.execute("INSERT INTO co_command (time, user, wid, x, y, z, message) VALUES (1, 1, 1, 0, 64, 0, '/help')");
            handle.execute("INSERT INTO co_item (time, user, wid, x, y, z, type, amount, action) VALUES (1, 1, 1, 0, 64, 0, 1, 2, 0)");
            handle.execute("INSERT INTO co_sign (time, user, wid, x, y, z, action, line_1) VALUES (1, 1, 1, 0, 64, 0, 1, 'hi')");
        });
        Map<String, Long> sqlite = counts("co_");
        // Requiring rows in every table means an empty copy cannot pass the equality check below.
        assertTrue(sqlite.values().stream().allMatch(rows -> rows > 0), sqlite.toString());

        switchConfigToMysql();
        migrateToMysql();
        assertTrue(server.runtime().database().isMysql(), String.join("\n", said));
        // Both maps list the same 13 keys, so the maps are equal only if every table's count
        // matches.
        assertEquals(sqlite, counts(PREFIX));
        server.run("/co lookup u:Steve t:1h");
        // A lookup served from MariaDB finds the break made on SQLite, so the copied rows can be
        // read.
        assertTrue(server.awaitOutput("Steve broke stone."));
    }

    @Test
    void migrationRefusesAnUnswitchedConfigAndATargetHoldingRows() throws Exception {
        // The config still says use-mysql false here, so this call must be refused.
        migrateToMysql();
        assertTrue(said.stream().anyMatch(line -> line.contains("Update config.yml so use-mysql is set to true")), String.join("\n", said));

        switchConfigToMysql();
        // A second database is opened from the switched config to create the prefixed tables and
        // add a user row; try-with-resources closes it before migrate runs.
        try (CoreProtectDatabase target = DatabaseBootstrap.bootstrap(ConfigService.loadOrCreate(CoreProtect.getInstance().getDataFolder()))) {
            target.jdbi().useHandle(handle -> handle.execute("INSERT INTO " + PREFIX + "user (time, user) VALUES (1, 'Alex')"));
        }
        migrateToMysql();
        assertTrue(said.stream().anyMatch(line -> line.contains("target database is not empty")), String.join("\n", said));
        // After the refusal the mod stays on SQLite.
        assertTrue(server.runtime().database().isSqlite());
    }
}
