package net.coreprotect;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.coreprotect.consumer.Consumer;
import net.coreprotect.services.CoreProtectRuntime;
import net.fabricmc.loader.impl.StandInLoader;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.StandInConsole;

import org.jdbi.v3.core.Jdbi;

/**
 * Boots the mod the way the start does: the stand-in loader runs onInitialize on a game folder,
 * then the stand-in server starts and fires SERVER_STARTED. Tests act through {@link #run} (the
 * console's verbs) or through the Fabric callbacks on the server thread ({@link #onThread}), let
 * the consumer write with {@link #flush}, and read the database with {@link #rows}.
 */
public final class TestServer implements AutoCloseable {

    public final Path gameDir;
    public final MinecraftServer server;
    public final StandInConsole console;
    /**
     * Everything the server prints lands here; output() decodes it as UTF-8, the same charset the
     * PrintStream below writes with.
     */
    private final ByteArrayOutputStream output;

    private TestServer(Path gameDir, MinecraftServer server, ByteArrayOutputStream output) {
        this.gameDir = gameDir;
        this.server = server;
        this.console = new StandInConsole(server);
        this.output = output;
    }

    /**
     * Starts on the folder; config lines given here are written to config.yml before the mod
     * reads it, and the rest of the keys keep their defaults.
     */
    public static TestServer start(Path gameDir, String... configLines) {
        return startWithMods(gameDir, new String[0], configLines);
    }

    /** Also marks the extra mods (e.g. "worldedit") as loaded before the mod initializes. */
    public static TestServer startWithMods(Path gameDir, String[] extraMods, String... configLines) {
        // With no lines the file is left as it is, so a config written earlier into the same
        // folder survives the start.
        if (configLines.length > 0) {
            // Lines are joined one per line with a final newline; {"a: 1", "b: 2"} is written as
            // "a: 1\nb: 2\n".
            writeFile(gameDir.resolve("config/CoreProtect/config.yml"), String.join("\n", configLines) + "\n");
        }
        // The config has to be on disk before this call, as the mod reads it while initializing;
        // the server is only built after the loader has run.
        StandInLoader.start(gameDir, extraMods);
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // Autoflush pushes each printed line into the buffer at once, so awaitOutput, polling from
        // the test thread, sees it without waiting.
        MinecraftServer server = new MinecraftServer(new PrintStream(output, true, StandardCharsets.UTF_8));
        server.start();
        return new TestServer(gameDir, server, output);
    }

    public static void writeFile(Path file, String text) {
        try {
            Files.createDirectories(file.getParent());
            Files.writeString(file, text);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * A MySQL table prefix for one test class. The process id keeps builds that run the same class
     * side by side on the one MariaDB from dropping each other's tables.
     */
    public static String mysqlPrefix(String name) {
        // For "purge" in process 4242 this gives "t_purge_4242_". It stays the same for the whole
        // JVM, so a static PREFIX names the same tables in every test of a class.
        return "t_" + name + "_" + ProcessHandle.current().pid() + "_";
    }

    /**
     * config.yml lines that point the mod at the MariaDB the tests use (see README), with the
     * test class's own table prefix (see {@link #mysqlPrefix}).
     */
    public static String[] mysqlConfig(String prefix, boolean useMysql) {
        return new String[] {"use-mysql: " + useMysql, "table-prefix: " + prefix, "mysql-host: 127.0.0.1", "mysql-port: 3306",
            "mysql-database: coreprotect_test", "mysql-username: coreprotect", "mysql-password: coreprotect"};
    }

    /** Drops the tables with this prefix from that MariaDB, so a test starts on none and leaves none. */
    public static void dropMysqlTables(String prefix) {
        // Any table in coreprotect_test whose name starts with the prefix is dropped, whatever
        // created it.
        Jdbi.create("jdbc:mysql://127.0.0.1:3306/coreprotect_test", "coreprotect", "coreprotect").useHandle(handle ->
                handle.createQuery("SHOW TABLES").mapTo(String.class).list().stream().filter(table -> table.startsWith(prefix))
                        .forEach(table -> handle.execute("DROP TABLE " + table)));
    }

    /** One console line, e.g. "join Steve", "place Steve stone 1 64 1" or "/co lookup t:1h". */
    public TestServer run(String line) {
        console.handle(line);
        return this;
    }

    /** Runs the action on the server thread, where the game calls the mod's hooks. */
    public void onThread(Runnable action) {
        server.call(action);
    }

    public CoreProtectRuntime runtime() {
        return CoreProtect.getInstance().runtime();
    }

    public class_3222 player(String name) {
        return server.method_3760().method_14566(name);
    }

    public class_3218 overworld() {
        return server.method_3738().iterator().next();
    }

    /** A world by its id path ("overworld", "the_nether", "the_end"), e.g. one with its own world config. */
    public class_3218 world(String name) {
        for (class_3218 world : server.method_3738()) {
            // Only the id path is compared, so the namespace plays no part. An unknown name throws
            // rather than returning null.
            if (world.method_27983().method_29177().method_12832().equals(name)) {
                return world;
            }
        }
        throw new IllegalArgumentException("No world " + name);
    }

    public class_2680 block(int x, int y, int z) {
        return overworld().method_8320(new class_2338(x, y, z));
    }

    /** Everything the server printed so far: console messages, player messages, notices. */
    public String output() {
        return output.toString(StandardCharsets.UTF_8);
    }

    /** Polls the output for up to 10 s until it holds the text, as asynchronous commands answer late. */
    public boolean awaitOutput(String text) {
        long deadline = System.currentTimeMillis() + 10_000L;
        // Waits at most about 10 s plus one last 100 ms sleep.
        while (!output().contains(text) && System.currentTimeMillis() < deadline) {
            sleep(100L);
        }
        // The text is checked again after the loop, so text that arrived during the last sleep
        // still counts.
        return output().contains(text);
    }

    /**
     * Runs a console line and returns what "console" or the named player was sent for it, waiting
     * up to 5 s until one of those messages holds the expected text. It returns 60 ms after the
     * line at the earliest, so the next lookup by the same sender clears the 50 ms throttle.
     */
    public List<String> reply(String to, String line, String expected) {
        // The player is looked up once, before the line runs, and that same inbox is read on every
        // poll.
        Supplier<List<String>> inbox = "console".equals(to) ? server::consoleMessages : player(to)::messages;
        // Messages already in the inbox are skipped, so a reply from an earlier command cannot
        // satisfy this wait.
        int from = inbox.get().size();
        run(line);
        long deadline = System.currentTimeMillis() + 5_000L;
        // Starting empty makes the loop sleep 60 ms before its first look, which gives the 60 ms
        // minimum.
        List<String> sent = List.of();
        while (sent.stream().noneMatch(message -> message.contains(expected)) && System.currentTimeMillis() < deadline) {
            sleep(60L);
            List<String> all = inbox.get();
            // subList is only a view, so it is copied and the returned list does not grow with
            // later messages.
            sent = List.copyOf(all.subList(from, all.size()));
        }
        return sent;
    }

    /** Waits for a few ticks (placements are flushed at the end of a tick) and for the consumer. */
    public void flush() {
        // Three rounds of empty tasks on the server thread, so work the game hands over at the end
        // of a tick reaches the consumer before it is polled.
        for (int tick = 0; tick < 3; tick++) {
            server.execute(() -> { });
            onThread(() -> { });
        }
        Consumer consumer = runtime().consumer();
        long deadline = System.currentTimeMillis() + 10_000L;
        int quiet = 0;
        // Two quiet polls in a row are needed, 300 ms apart, and any pending row or a pause resets
        // the count. A paused consumer therefore keeps this waiting the full 10 s. With no
        // consumer it returns at once, and on timeout it returns without a word.
        while (consumer != null && quiet < 2 && System.currentTimeMillis() < deadline) {
            quiet = consumer.pending() == 0 && !Consumer.isPaused() ? quiet + 1 : 0;
            sleep(300L);
        }
    }

    /** Runs a query on the mod's database; "co_" is the SQLite table prefix. */
    public List<Map<String, Object>> rows(String sql, Object... args) {
        return runtime().database().jdbi().withHandle(handle -> {
            var query = handle.createQuery(sql);
            for (int i = 0; i < args.length; i++) {
                // JDBI binds positions from 0, so args[0] fills the first "?".
                query.bind(i, args[i]);
            }
            return query.mapToMap().list();
        });
    }

    /**
     * Block rows matching a condition on b (the row) and w (its world), e.g. "w.world = ? AND b.z = ?",
     * in write order as "user action x y z blockdata"; the action is break, place, interaction or kill.
     */
    public List<String> blockRows(String condition, Object... args) {
        // The list index is the stored action code: 0 break, 1 place, 2 interaction, 3 kill. Any
        // other code throws.
        List<String> actions = List.of("break", "place", "interaction", "kill");
        // The co_ names only fit the SQLite tables; ORDER BY b.id gives the rows in the order they
        // were written.
        return rows("SELECT u.user, b.action, b.x, b.y, b.z, b.blockdata FROM co_block b JOIN co_user u ON u.id = b.user"
                + " JOIN co_world w ON w.id = b.wid WHERE " + condition + " ORDER BY b.id", args).stream()
                .map(row -> row.get("user") + " " + actions.get(((Number) row.get("action")).intValue()) + " " + row.get("x")
                        + " " + row.get("y") + " " + row.get("z") + " " + row.get("blockdata"))
                .toList();
    }

    /** Flushes, then the block rows of the world at that z, as {@link #blockRows} gives them. */
    public List<String> blockRowsIn(class_3218 world, int z) {
        flush();
        // The full world id is matched here, e.g. "minecraft:overworld", unlike world(name), which
        // takes only the path.
        return blockRows("w.world = ? AND b.z = ?", world.method_27983().method_29177().toString(), z);
    }

    /**
     * Container rows matching a condition on c (the row), e.g. "c.x = ?", in write order as
     * "user add|remove amount item container context".
     */
    public List<String> containerRows(String condition, Object... args) {
        return rows("SELECT u.user, c.action, c.amount, t.type, ct.type AS container, c.context FROM co_container c"
                + " JOIN co_user u ON u.id = c.user JOIN co_type_map t ON t.id = c.type JOIN co_type_map ct ON ct.id = c.container_type"
                + " WHERE " + condition + " ORDER BY c.id", args).stream()
                .map(row -> row.get("user") + " " + (((Number) row.get("action")).intValue() == 1 ? "add" : "remove") + " "
                        + row.get("amount") + " " + row.get("type") + " " + row.get("container") + " " + row.get("context"))
                .toList();
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // The interrupt flag is set again so the caller can see it; the sleep just ends early.
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public void close() {
        server.stop();
    }
}
