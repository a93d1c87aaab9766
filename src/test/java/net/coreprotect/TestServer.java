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

import net.coreprotect.consumer.Consumer;
import net.coreprotect.services.CoreProtectRuntime;
import net.fabricmc.loader.impl.StandInLoader;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.StandInConsole;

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
        return start(gameDir, new String[0], configLines);
    }

    public static TestServer start(Path gameDir, String[] extraMods, String... configLines) {
        if (configLines.length > 0) {
            writeFile(gameDir.resolve("config/CoreProtect/config.yml"), String.join("\n", configLines) + "\n");
        }
        StandInLoader.start(gameDir, extraMods);
        ByteArrayOutputStream output = new ByteArrayOutputStream();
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

    public class_2680 block(int x, int y, int z) {
        return overworld().method_8320(new class_2338(x, y, z));
    }

    /** Everything the server printed so far: console messages, player messages, notices. */
    public String output() {
        return output.toString(StandardCharsets.UTF_8);
    }

    /** Waits for a few ticks (placements are flushed at the end of a tick) and for the consumer. */
    public void flush() {
        for (int tick = 0; tick < 3; tick++) {
            server.execute(() -> { });
            onThread(() -> { });
        }
        Consumer consumer = runtime().consumer();
        long deadline = System.currentTimeMillis() + 10_000L;
        int quiet = 0;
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
                query.bind(i, args[i]);
            }
            return query.mapToMap().list();
        });
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public void close() {
        server.stop();
    }
}
