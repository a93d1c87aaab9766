/*
 * Handles teleporting a player sender. execute reserves a slot with CommandThrottle, parses the
 * arguments into a ParsedTeleport, then uses plugin.runTask to schedule the world lookup and
 * teleport. Every exit after beginTeleport succeeds releases the slot with cancelTeleport, except
 * the success path, which calls finishTeleport, so any new early return must do the same.
 * resolveLevel turns a world name into a level reached through the player's current one.
 */
package net.coreprotect.command;

import java.util.List;
import java.util.Set;

import net.coreprotect.CoreProtect;
import net.coreprotect.language.Phrase;
import net.coreprotect.message.Messages;
import net.coreprotect.platform.FabricPlatformSender;
import net.coreprotect.platform.PlatformLocation;
import net.coreprotect.platform.PlatformSender;
import net.coreprotect.util.SafeTeleport;
import net.coreprotect.util.WorldNames;
import net.coreprotect.util.WorldUtils;
import net.minecraft.class_1937;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5321;
import net.minecraft.class_7924;

/** Teleports players to coordinates, optionally in another world. */
public final class TeleportSubcommand implements Subcommand {
    @Override
    public String name() {
        return "teleport";
    }

    @Override
    public Set<String> aliases() {
        return Set.of("tp");
    }

    @Override
    public String permission() {
        return "coreprotect.teleport";
    }

    @Override
    public void execute(PlatformSender sender, String label, List<String> args) {
        if (!sender.isPlayer()) {
            sender.sendMessage(Messages.prefixed(Phrase.TELEPORT_PLAYERS));
            return;
        }
        if (!CommandThrottle.beginTeleport(sender)) {
            sender.sendMessage(Messages.prefixed(Phrase.COMMAND_THROTTLED));
            return;
        }
        // A null result covers too few arguments and any coordinate that fails to parse.
        ParsedTeleport parsed = parse(sender, args);
        if (parsed == null) {
            CommandThrottle.cancelTeleport(sender);
            sender.sendMessage(Messages.prefixed(Phrase.MISSING_PARAMETERS, "/" + label + " teleport <world> <x> <y> <z>"));
            return;
        }
        if (sender instanceof FabricPlatformSender fabricSender) {
            class_3222 player = fabricSender.player();
            if (player == null) {
                CommandThrottle.cancelTeleport(sender);
                return;
            }
            CoreProtect plugin = CoreProtect.getInstance();
            if (plugin == null) {
                CommandThrottle.cancelTeleport(sender);
                return;
            }
            plugin.runTask(() -> {
                String worldName = parsed.world();
                // An explicit world is first matched against the server's worlds; if nothing
                // matches, the normalized name is tried directly as a level id before reporting
                // that the world was not found.
                if (parsed.explicitWorld()) {
                    String matched = WorldUtils.matchWorldName(plugin.server(), worldName);
                    if (!matched.isBlank()) {
                        worldName = matched;
                    } else if (resolveLevel(player, WorldNames.normalize(worldName)) == null) {
                        CommandThrottle.cancelTeleport(sender);
                        sender.sendMessage(Messages.prefixed(Phrase.WORLD_NOT_FOUND, WorldNames.display(worldName)));
                        return;
                    }
                }
                // Without an explicit world this resolves the sender's own world name, and a blank
                // name falls back to the player's current level.
                class_3218 level = resolveLevel(player, worldName);
                if (level == null) {
                    CommandThrottle.cancelTeleport(sender);
                    sender.sendMessage(Messages.prefixed(Phrase.WORLD_NOT_FOUND, WorldNames.display(worldName)));
                    return;
                }
                // A failed teleport reports the same world-not-found phrase as a missing world.
                if (!SafeTeleport.performSafeTeleport(player, level, parsed.x(), parsed.y(), parsed.z(), true)) {
                    CommandThrottle.cancelTeleport(sender);
                    sender.sendMessage(Messages.prefixed(Phrase.WORLD_NOT_FOUND, WorldNames.display(worldName)));
                    return;
                }
                CommandThrottle.finishTeleport(sender);
            });
            return;
        }
        // Senders that are not a FabricPlatformSender only release the throttle and get no
        // message.
        CommandThrottle.cancelTeleport(sender);
    }

    private static ParsedTeleport parse(PlatformSender sender, List<String> args) {
        if (args == null || args.size() < 2) {
            return null;
        }

        int offset = 0;
        String world = sender.worldName();

        // A world is read from the first argument only when there are at least four arguments and
        // the first is not numeric. For example, [nether, 10, 64, -5] gives offset 1 and x=10,
        // y=64, z=-5, while [nether, 10, 5] keeps offset 0 and fails because "nether" parses to
        // null.
        if (args.size() >= 4 && !isNumber(args.get(0))) { // /co tp <world> <x> <y> <z>
            world = normalizeWorld(args.get(0));
            offset = 1;
        }

        if (args.size() - offset < 2) {
            return null;
        }

        PlatformLocation location = sender.location();
        // With only x and z, y is the sender's y capped at 63, or 63 when there is no location: a
        // sender at y 80 gets 63, and one at y 20 keeps 20.
        double currentY = location == null ? 63 : Math.min(location.y(), 63);

        Double x = parseDouble(args.get(offset));
        Double y;
        Double z;
        if (args.size() - offset >= 3) { // /co tp x y z
            y = parseDouble(args.get(offset + 1));
            z = parseDouble(args.get(offset + 2));
        }
        else { // /co tp x z
            y = currentY;
            z = parseDouble(args.get(offset + 1));
        }

        if (x == null || y == null || z == null) {
            return null;
        }
        return new ParsedTeleport(world, x, y, z, offset > 0);
    }

    private static boolean isNumber(String raw) {
        return parseDouble(raw) != null;
    }

    private static Double parseDouble(String raw) {
        // Every character except digits, '.' and '-' is dropped, so "~12.5" becomes 12.5. The
        // method returns null when nothing is left, when only a lone dot or sign remains, when 12
        // or more characters remain, or when the string is malformed, such as "1-2".
        String normalized = raw == null ? "" : raw.replaceAll("[^0-9.\\-]", "");
        if (normalized.isBlank() || normalized.equals(".") || normalized.equals("-") || normalized.length() >= 12) {
            return null;
        }
        try {
            return Double.parseDouble(normalized);
        }
        catch (NumberFormatException ignored) {
            return null;
        }
    }

    private static String normalizeWorld(String raw) {
        return WorldNames.normalize(raw);
    }

    /**
     * Returns null when the player, the value from method_51469 or its method_8503 result is
     * missing, or when method_12829 gives no id for the name. A lookup through method_3847 can
     * still return null, which execute reports as world not found.
     */
    private static class_3218 resolveLevel(class_3222 player, String worldName) {
        if (player == null) {
            return null;
        }
        class_3218 currentLevel = player.method_51469();
        if (currentLevel == null || currentLevel.method_8503() == null) {
            return null;
        }
        if (worldName == null || worldName.isBlank()) {
            return currentLevel;
        }
        class_2960 id = class_2960.method_12829(worldName);
        if (id == null) {
            return null;
        }
        class_5321<class_1937> key = class_5321.method_29179(class_7924.field_41223, id);
        return currentLevel.method_8503().method_3847(key);
    }

    private record ParsedTeleport(String world, double x, double y, double z, boolean explicitWorld) {
    }
}
