/*
 * Covers the mod's start-up and shutdown in a temporary game folder. It checks the files and
 * tables a first start creates, their reuse on a second start, and the refusal of a database newer
 * than the mod. It also checks what stop writes and which game versions activate the mod. Most
 * tests go through TestServer, while the version tests boot the loader and a server themselves
 * through bootOn. After a stop, rows are read straight from the SQLite file with fileRows.
 */
package net.coreprotect.services;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.coreprotect.CoreProtect;
import net.coreprotect.TestServer;
import net.fabricmc.loader.impl.StandInLoader;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.StandInConsole;

import org.jdbi.v3.core.Jdbi;

/** Start-up (data folder, config, database, lock, version check) and shutdown of the mod. */
class StartupShutdownTest {

    @TempDir
    Path gameDir;

    /**
     * Folder under the game directory that holds config.yml and database.db.
     */
    private Path dataFolder() {
        return gameDir.resolve("config/CoreProtect");
    }

    /** Reads the database file itself, for when the mod has already closed it. */
    private List<Map<String, Object>> fileRows(String sql) {
        // Opens its own Jdbi on the SQLite file for each call; withHandle closes the handle when
        // done. Each row maps column names to values.
        return Jdbi.create("jdbc:sqlite:" + dataFolder().resolve("database.db")).withHandle(handle ->
                handle.createQuery(sql).mapToMap().list());
    }

    /**
     * The lock lives in the single row with id 1: status 1 while a server holds it, 0 after
     * release.
     */
    private static Map<String, Object> lockRow(TestServer server) {
        return server.rows("SELECT status, time FROM co_database_lock WHERE id = 1").get(0);
    }

    /**
     * True when the stored Unix seconds are within 60 of now in either direction; for example, now
     * 1000 and stored 970 differ by 30 and pass.
     */
    private static boolean isFresh(Object unixSeconds) {
        return Math.abs(System.currentTimeMillis() / 1000L - ((Number) unixSeconds).longValue()) < 60L;
    }

    /** Boots the loader reporting that game version, then a server, as the start does. */
    private static MinecraftServer bootOn(Path gameDir, String minecraftVersion) {
        // The loader reports the version before the server starts, so the mod's start-up decides
        // on that version.
        StandInLoader.startOnGameVersion(gameDir, minecraftVersion);
        MinecraftServer server = new MinecraftServer(new PrintStream(OutputStream.nullOutputStream()));
        server.start();
        return server;
    }

    @Test
    void firstStartCreatesConfigDatabaseAndTakesTheLock() throws IOException {
        try (TestServer server = TestServer.start(gameDir)) {
            server.flush();
            String config = Files.readString(dataFolder().resolve("config.yml"));
            // The default config that is written uses SQLite and turns the database lock on.
            assertTrue(config.contains("use-mysql: false") && config.contains("database-lock: true"), config);
            assertTrue(Files.exists(dataFolder().resolve("database.db")));
            // All fourteen co_ tables must exist, compared by name in alphabetical order.
            assertEquals(List.of("co_block", "co_chat", "co_command", "co_container", "co_data_map", "co_database_lock",
                    "co_item", "co_session", "co_sign", "co_type_map", "co_user", "co_username_log", "co_version", "co_world"),
                    server.rows("SELECT name FROM sqlite_master WHERE type = 'table' AND name LIKE 'co_%' ORDER BY name")
                            .stream().map(row -> row.get("name")).toList());
            // A fresh database holds exactly one version row, equal to the mod's version.
            assertEquals(List.of(CoreProtect.VERSION),
                    server.rows("SELECT version FROM co_version").stream().map(row -> row.get("version")).toList());
            Map<String, Object> lock = lockRow(server);
            assertEquals(1, lock.get("status"));
            assertTrue(isFresh(lock.get("time")), lock.toString());
        }
    }

    @Test
    void secondStartOnTheSameFolderReusesConfigAndDatabase() throws IOException {
        // The second start passes no settings, so reading 55 there proves it reused the existing
        // config.yml.
        try (TestServer first = TestServer.start(gameDir, "max-radius: 55")) {
            first.run("join Steve").run("place Steve stone 1 64 1");
            first.flush();
        }
        // The first stop released the lock, so this start neither waits for it nor fails.
        try (TestServer second = TestServer.start(gameDir)) {
            second.flush();
            assertEquals(List.of("Steve place 1 64 1 type=minecraft:stone"), second.blockRows("b.action = 1"));
            // Still one version row, so a restart on the same version adds none.
            assertEquals(1, second.rows("SELECT version FROM co_version").size());
            assertEquals(55, second.runtime().config().maxRadius());
            assertTrue(Files.readString(dataFolder().resolve("config.yml")).contains("max-radius: 55"));
            assertEquals(1, lockRow(second).get("status"));
        }
    }

    @Test
    void databaseNewerThanTheModIsRefused() {
        try (TestServer first = TestServer.start(gameDir)) {
            // A version row of 99.0, newer than the mod, must make the next start refuse the
            // database.
            first.runtime().database().jdbi().useHandle(handle ->
                    handle.execute("INSERT INTO co_version (time, version) VALUES (0, '99.0')"));
        }
        try (TestServer second = TestServer.start(gameDir)) {
            // The refusal leaves config null and registers no /co command, so the console calls it
            // unknown.
            assertNull(second.runtime().config());
            second.run("/co status");
            assertTrue(second.server.consoleMessages().contains("Unknown or incomplete command: co status"));
        }
    }

    @Test
    void stopLogsOutOnlinePlayersAndReleasesTheLock() {
        try (TestServer server = TestServer.start(gameDir)) {
            server.run("join Steve").run("join Alex").run("quit Alex");
            server.flush();
        }
        // Session rows by id: Steve and Alex log in (1), and Alex quits (0). The stop then logs
        // Steve out as the last row.
        assertEquals(List.of("Steve 1", "Alex 1", "Alex 0", "Steve 0"),
                fileRows("SELECT u.user, s.action FROM co_session s JOIN co_user u ON u.id = s.user ORDER BY s.id").stream()
                        .map(row -> row.get("user") + " " + row.get("action")).toList());
        assertEquals(0, fileRows("SELECT status FROM co_database_lock WHERE id = 1").get(0).get("status"));
    }

    @Test
    void olderGameLeavesTheModLoadedButInactive() {
        // 1.20.6 is too old: the mod instance and runtime exist, but no config is loaded or
        // written and /co is not registered.
        MinecraftServer server = bootOn(gameDir, "1.20.6");
        try {
            new StandInConsole(server).handle("/co status");
            assertNotNull(CoreProtect.getInstance().runtime());
            assertNull(CoreProtect.getInstance().runtime().config());
            assertFalse(Files.exists(dataFolder().resolve("config.yml")));
            assertTrue(server.consoleMessages().contains("Unknown or incomplete command: co status"));
        } finally {
            server.stop();
        }
    }

    @Test
    void earlierPatchOfTheLineAndNewerGamesAreAccepted() {
        // 1.21.5, an earlier patch, and 1.21.12, a later game, both load a config. The second boot
        // reuses the same folder.
        MinecraftServer server = bootOn(gameDir, "1.21.5");
        try {
            assertNotNull(CoreProtect.getInstance().runtime().config());
        } finally {
            server.stop();
        }
        server = bootOn(gameDir, "1.21.12");
        try {
            assertNotNull(CoreProtect.getInstance().runtime().config());
            assertTrue(Files.exists(dataFolder().resolve("database.db")));
        } finally {
            server.stop();
        }
    }
}
