// Stand-in for Minecraft's dedicated server: three worlds, the players, a command dispatcher and a
// server thread that runs queued tasks and ticks 20 times a second.
package net.minecraft.server;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;

import com.mojang.brigadier.CommandDispatcher;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.StandInRegistryManager;
import net.minecraft.class_1937;
import net.minecraft.class_2165;
import net.minecraft.class_2168;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3324;
import net.minecraft.class_5321;
import net.minecraft.class_5455;
import net.minecraft.class_7924;

public class MinecraftServer implements Executor, class_2165 {
    private static final long TICK_MILLIS = 50L;

    private final Map<class_5321<class_1937>, class_3218> worlds = new LinkedHashMap<>();
    private final class_3324 playerManager = new class_3324();
    private final StandInRegistryManager registryManager = new StandInRegistryManager();
    private final CommandDispatcher<class_2168> dispatcher = new CommandDispatcher<>();
    private final ConcurrentLinkedQueue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final List<String> consoleMessages = new ArrayList<>();
    private final PrintStream out;
    private volatile boolean running;
    private Thread thread;

    public MinecraftServer(PrintStream out) {
        this.out = out;
        for (String name : new String[] { "overworld", "the_nether", "the_end" }) {
            class_5321<class_1937> key = class_5321.method_29179(class_7924.field_41223, class_2960.method_60656(name));
            worlds.put(key, new class_3218(this, key));
        }
    }

    /** Registers the commands, starts the server thread and fires SERVER_STARTED on it. */
    public void start() {
        // Passes null registry access and environment, where the game passes real ones.
        CommandRegistrationCallback.EVENT.invoker().register(dispatcher, null, null);
        running = true;
        thread = new Thread(this::run, "Server thread");
        thread.start();
        // Only SERVER_STARTED fires here; the real server also fires SERVER_STARTING first.
        call(() -> ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(this));
    }

    /** Fires SERVER_STOPPING on the server thread, then ends it. */
    public void stop() {
        if (!running) {
            return;
        }
        // Only SERVER_STOPPING fires; the real server also fires SERVER_STOPPED once shut down.
        call(() -> ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(this));
        running = false;
        try {
            thread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void run() {
        while (running) {
            long next = System.currentTimeMillis() + TICK_MILLIS;
            tick();
            long wait = next - System.currentTimeMillis();
            if (wait > 0) {
                try {
                    Thread.sleep(wait);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    /** One tick: the tasks queued so far, then END_SERVER_TICK. */
    private void tick() {
        for (int count = tasks.size(); count > 0; count--) {
            Runnable task = tasks.poll();
            if (task == null) {
                break;
            }
            try {
                task.run();
            } catch (RuntimeException e) {
                e.printStackTrace(out);
            }
        }
        // Only END_SERVER_TICK fires, and no world is ticked; the real server also fires
        // START_SERVER_TICK and ticks each world.
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
    }

    public boolean isOnThread() {
        return Thread.currentThread() == thread;
    }

    /** Runs the action on the server thread and waits for it; inline when already there. */
    public void call(Runnable action) {
        if (isOnThread() || thread == null) {
            action.run();
            return;
        }
        CompletableFuture<Void> done = new CompletableFuture<>();
        tasks.add(() -> {
            try {
                action.run();
                done.complete(null);
            } catch (RuntimeException e) {
                done.completeExceptionally(e);
            }
        });
        done.join();
    }

    @Override
    public void execute(Runnable task) {
        tasks.add(task);
    }

    public Iterable<class_3218> method_3738() {
        return worlds.values();
    }

    public class_3218 method_3847(class_5321<class_1937> key) {
        return worlds.get(key);
    }

    public class_3324 method_3760() {
        return playerManager;
    }

    public class_5455.class_6890 method_30611() {
        return registryManager;
    }

    public int method_3756() {
        // Fixed port, while the real server returns its configured one.
        return 25565;
    }

    public CommandDispatcher<class_2168> dispatcher() {
        return dispatcher;
    }

    /** The console's command source: operator level 4, named "Server". */
    public class_2168 consoleSource() {
        class_3218 overworld = worlds.values().iterator().next();
        return new class_2168(this, new class_243(0, 0, 0), overworld, 4, "Server", this, null);
    }

    @Override
    public void method_43496(class_2561 message) {
        synchronized (consoleMessages) {
            // Messages are also recorded for consoleMessages and printed with a prefix, where the
            // real server only logs them.
            consoleMessages.add(message.getString());
        }
        print("[console] " + message.getString());
    }

    /** Plain text of every message the console was sent. */
    public List<String> consoleMessages() {
        synchronized (consoleMessages) {
            return new ArrayList<>(consoleMessages);
        }
    }

    public void print(String line) {
        synchronized (out) {
            out.println(line);
        }
    }
}
