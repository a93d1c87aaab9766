// Stand-in for a Fabric dedicated server's console (no Minecraft counterpart): boots the loader on a
// game folder, starts the server and turns each input line into one player or console action.
package net.minecraft.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.UUID;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.coreprotect.event.FabricContainerEvents;
import net.fabricmc.fabric.api.event.player.AttackBlockCallback;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.message.v1.ServerMessageEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.loader.impl.StandInLoader;
import net.minecraft.StandInContainerMenu;
import net.minecraft.class_1263;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1703;
import net.minecraft.class_1735;
import net.minecraft.class_1747;
import net.minecraft.class_1750;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2168;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_2741;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3965;
import net.minecraft.class_5321;
import net.minecraft.class_7471;
import net.minecraft.class_7923;
import net.minecraft.class_7924;

public final class StandInConsole {
    private final MinecraftServer server;
    private int nextSyncId = 1;

    public StandInConsole(MinecraftServer server) {
        this.server = server;
    }

    /** Usage: StandInConsole [game folder]; reads actions from standard input until "stop". */
    public static void main(String[] args) throws IOException {
        Path gameDir = Path.of(args.length > 0 ? args[0] : "run");
        PrintStream out = System.out;
        StandInLoader.start(gameDir);
        MinecraftServer server = new MinecraftServer(out);
        server.start();
        StandInConsole console = new StandInConsole(server);
        server.print("Stand-in server ready. Game folder: " + gameDir.toAbsolutePath());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null && !line.trim().equals("stop")) {
            console.handle(line.trim());
            // A person types the next line a moment later; waiting as long lets the mod's background
            // work (database writes, lookups, rollbacks) finish before the next line, also when the
            // input is piped in.
            pause(line.startsWith("/") || line.startsWith("as ") ? 1500L : 400L);
        }
        server.stop();
        server.print("Stopped.");
        System.exit(0);
    }

    private static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Runs one input line; errors in the line are printed, never thrown. */
    public void handle(String line) {
        if (line.isEmpty() || line.startsWith("#")) {
            return;
        }
        try {
            server.call(() -> run(line));
        } catch (RuntimeException e) {
            server.print("Error: " + e.getMessage());
        }
    }

    private void run(String line) {
        if (line.startsWith("/")) {
            command(server.consoleSource(), line);
            return;
        }
        String[] words = line.split("\\s+");
        switch (words[0]) {
            case "as" -> command(player(words[1]).method_64396(), line.substring(line.indexOf('/')));
            case "join" -> join(words[1]);
            case "quit" -> quit(player(words[1]));
            case "chat" -> chat(player(words[1]), words.length > 2 ? line.split("\\s+", 3)[2] : "");
            case "place" -> place(player(words[1]), words[2], pos(words, 3));
            case "break" -> breakBlock(player(words[1]), pos(words, 2));
            // The callback's result is ignored, and nothing else follows from the hit.
            case "hit" -> AttackBlockCallback.EVENT.invoker().interact(player(words[1]), player(words[1]).method_51469(),
                    class_1268.field_5808, pos(words, 2), class_2350.field_11036);
            case "use" -> use(player(words[1]), pos(words, 2));
            case "put" -> put(player(words[1]), words[2], Integer.parseInt(words[3]));
            case "take" -> take(player(words[1]), Integer.parseInt(words[2]));
            case "close" -> close(player(words[1]));
            case "block" -> printBlock(words);
            default -> server.print("Unknown action: " + words[0]
                    + " (try /co ..., as, join, quit, chat, place, break, hit, use, put, take, close, block, stop)");
        }
    }

    private void command(class_2168 source, String command) {
        try {
            server.dispatcher().execute(command.substring(1), source);
        } catch (CommandSyntaxException e) {
            source.method_45068(net.minecraft.class_2561.method_43470(e.getMessage()));
        }
    }

    private class_3222 player(String name) {
        class_3222 player = server.method_3760().method_14566(name);
        if (player == null) {
            throw new IllegalArgumentException("No player named " + name + " is online");
        }
        return player;
    }

    private static class_2338 pos(String[] words, int from) {
        return new class_2338(Integer.parseInt(words[from]), Integer.parseInt(words[from + 1]), Integer.parseInt(words[from + 2]));
    }

    public class_3222 join(String name) {
        UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        class_3218 overworld = server.method_3738().iterator().next();
        class_3222 player = new class_3222(server, overworld, new GameProfile(uuid, name));
        // Always this fixed spot, where the game places a new player at the world spawn.
        player.setPosition(0.5, 64, 0.5);
        server.method_3760().method_14571().add(player);
        overworld.method_8649(player);
        server.print(name + " joined the game");
        // A null packet sender is passed, where Fabric passes a real one.
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(player.field_13987, null, server);
        return player;
    }

    private void quit(class_3222 player) {
        ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(player.field_13987, server);
        server.method_3760().method_14571().remove(player);
        // The game removes a disconnecting player with UNLOADED_WITH_PLAYER rather than this
        // reason.
        player.method_5650(net.minecraft.class_1297.class_5529.UNLOADED_TO_CHUNK);
        server.print(player.method_7334().name() + " left the game");
    }

    private void chat(class_3222 player, String text) {
        server.print("<" + player.method_7334().name() + "> " + text);
        // No message parameters are passed, where the game passes real ones.
        ServerMessageEvents.CHAT_MESSAGE.invoker().onChatMessage(new class_7471(text), player, null);
    }

    /** The player holds the block item and clicks the top face of the block below the position. */
    private void place(class_3222 player, String id, class_2338 pos) {
        class_1792 item = class_7923.field_41178.get(class_2960.method_12829(id));
        if (!(item instanceof class_1747 blockItem)) {
            throw new IllegalArgumentException("Not a block item: " + id);
        }
        class_1799 stack = new class_1799(item, 1);
        // Unlike the game's block placement, the stack is never shrunk, and no survival or
        // entity-collision check is made before the block is set.
        player.method_31548().method_5447(0, stack);
        class_2338 below = pos.method_10074();
        class_3965 hit = new class_3965(new class_243(below.method_10263() + 0.5, pos.method_10264(), below.method_10260() + 0.5),
                class_2350.field_11036, below, false);
        class_3218 world = player.method_51469();
        class_1269 result = UseBlockCallback.EVENT.invoker().interact(player, world, class_1268.field_5808, hit);
        if (result != class_1269.field_5811) {
            return;
        }
        class_1750 context = new class_1750(player, class_1268.field_5808, stack, hit);
        if (context.method_7716()) {
            class_2680 state = blockItem.method_7711().method_9605(context);
            if (world.method_8652(context.method_8037(), state, 3)) {
                state.method_26204().onPlaced(world, context.method_8037(), state);
            }
        }
    }

    private void breakBlock(class_3222 player, class_2338 pos) {
        class_3218 world = player.method_51469();
        class_2680 state = world.method_8320(pos);
        class_2586 blockEntity = world.method_8321(pos);
        // A veto here does not fire the CANCELED event, as Fabric does in the game.
        if (!PlayerBlockBreakEvents.BEFORE.invoker().beforeBlockBreak(world, player, pos, state, blockEntity)) {
            return;
        }
        // Removes the block without drops or the block's break hooks, unlike a survival break in
        // the game.
        world.method_8650(pos, false);
        PlayerBlockBreakEvents.AFTER.invoker().afterBlockBreak(world, player, pos, state, blockEntity);
    }

    /**
     * Right click with an empty hand: doors, trapdoors, gates open or close, levers and buttons
     * switch, and a block with an inventory opens its menu.
     */
    private void use(class_3222 player, class_2338 pos) {
        player.method_31548().method_5447(0, class_1799.field_8037);
        class_3218 world = player.method_51469();
        class_3965 hit = new class_3965(new class_243(pos.method_10263() + 0.5, pos.method_10264() + 1, pos.method_10260() + 0.5),
                class_2350.field_11036, pos, false);
        if (UseBlockCallback.EVENT.invoker().interact(player, world, class_1268.field_5808, hit) != class_1269.field_5811) {
            return;
        }
        class_2680 state = world.method_8320(pos);
        if (world.method_8321(pos) instanceof class_1263 inventory) {
            player.field_7512 = new StandInContainerMenu(nextSyncId++, player.method_31548(), inventory);
            server.print(player.method_7334().name() + " opened " + describe(state));
        } else if (state.method_28498(class_2741.OPEN)) {
            // Any block with OPEN toggles, iron doors and trapdoors too, which the game opens only
            // by redstone.
            world.method_8652(pos, state.method_11657(class_2741.OPEN, !state.method_11654(class_2741.OPEN)), 3);
        } else if (state.method_28498(class_2741.POWERED)) {
            // Buttons stay powered here; in the game they switch themselves off after a delay.
            world.method_8652(pos, state.method_11657(class_2741.POWERED, !state.method_11654(class_2741.POWERED)), 3);
        }
    }

    /**
     * A slot click as the game's menu sees it. The loader would weave the mod's
     * AbstractContainerMenuMixin into the click handler; no mixin runs here, so the console calls
     * the event method that mixin calls before the slot changes.
     */
    private static void clickSlot(class_3222 player) {
        FabricContainerEvents.recordMenuAction(player);
    }

    /** Puts the items into the first empty slot of the open container. */
    private void put(class_3222 player, String id, int count) {
        class_1792 item = class_7923.field_41178.get(class_2960.method_12829(id));
        if (item == null) {
            throw new IllegalArgumentException("Unknown item: " + id);
        }
        for (class_1735 slot : openMenu(player).field_7761) {
            if (slot.field_7871 != player.method_31548() && slot.method_7677().method_7960()) {
                clickSlot(player);
                slot.setStack(new class_1799(item, count));
                return;
            }
        }
        throw new IllegalArgumentException("The container is full");
    }

    /** Moves the stack in the menu slot into the player's inventory. */
    private void take(class_3222 player, int slotIndex) {
        class_1735 slot = openMenu(player).field_7761.get(slotIndex);
        class_1799 stack = slot.method_7677();
        clickSlot(player);
        slot.setStack(class_1799.field_8037);
        player.method_31548().insertStack(stack);
    }

    private void close(class_3222 player) {
        openMenu(player);
        // The menu's close handler never runs, unlike the game, which calls it when a player
        // closes a screen.
        player.field_7512 = player.field_7498;
    }

    private static class_1703 openMenu(class_3222 player) {
        if (player.field_7512 == null || player.field_7512 == player.field_7498) {
            throw new IllegalArgumentException(player.method_7334().name() + " has no open container");
        }
        return player.field_7512;
    }

    private void printBlock(String[] words) {
        String world = words.length > 4 ? words[4] : "minecraft:overworld";
        class_3218 level = server.method_3847(class_5321.method_29179(class_7924.field_41223, class_2960.method_12829(world)));
        if (level == null) {
            throw new IllegalArgumentException("Unknown world: " + world);
        }
        class_2338 pos = pos(words, 1);
        server.print("Block at " + pos.method_10263() + " " + pos.method_10264() + " " + pos.method_10260() + " in "
                + world + ": " + describe(level.method_8320(pos)));
    }

    /** "minecraft:chest[facing=north,type=single,waterlogged=false]" style text of a state. */
    public static String describe(class_2680 state) {
        String text = state.toString();
        int bracket = text.indexOf('[');
        return class_7923.field_41175.method_10221(state.method_26204()) + (bracket < 0 ? "" : text.substring(bracket));
    }
}
