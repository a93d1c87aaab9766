/*
 * Finds the block position that container lookups and rollbacks use for a player identity. An
 * inspect session in CONTAINER mode is checked first, then the last stored rollback entry. Both go
 * through centerContainerPosition, which folds the two halves of a paired class_2281 container
 * onto one coordinate. containerQueryBounds instead returns the x/z span that covers both halves.
 * Every level access reaches the server through CoreProtect.getInstance(). When no level is found,
 * the given coordinates are kept and only the world name is normalized.
 */
package net.coreprotect.inspect;

import net.coreprotect.CoreProtect;
import net.coreprotect.platform.FabricWorlds;
import net.coreprotect.platform.PlatformLocation;
import net.coreprotect.services.CoreProtectRuntime;
import net.coreprotect.util.FabricChestSupport;
import net.coreprotect.util.WorldNames;
import net.minecraft.class_1937;
import net.minecraft.class_2281;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2680;
import net.minecraft.class_2745;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_5321;
import net.minecraft.class_7924;
import net.minecraft.server.MinecraftServer;

public final class ContainerLookupSupport {

    private ContainerLookupSupport() {
    }

    /**
     * Resolved container position. location() rebuilds it as a PlatformLocation with the same
     * world name and coordinates.
     */
    public record Context(String world, int x, int y, int z) {
        public PlatformLocation location() {
            return new PlatformLocation(world, x, y, z);
        }
    }

    /**
     * Returns null for a missing runtime or a blank identity. A session in any mode other than
     * CONTAINER is ignored, and the rollback store is consulted instead. A stored entry is
     * centered again on every call, so it follows the blocks as they are now.
     */
    public static Context resolve(CoreProtectRuntime runtime, String identity) {
        if (runtime == null || identity == null || identity.isBlank()) {
            return null;
        }
        InspectSessionStore.InspectSession inspectSession = runtime.inspectSessions().get(identity);
        if (inspectSession != null && inspectSession.mode() == InspectMode.CONTAINER) {
            return centerContainerPosition(inspectSession.world(), inspectSession.x(), inspectSession.y(), inspectSession.z());
        }
        ContainerRollbackStore.Entry stored = runtime.containerRollbackStore().get(identity);
        if (stored != null) {
            return centerContainerPosition(stored.world(), stored.x(), stored.y(), stored.z());
        }
        return null;
    }

    /**
     * Stores the centered position rather than the raw one, so both halves of a paired container
     * save the same entry. A null runtime, a blank identity or a blank world stores nothing.
     */
    public static void remember(CoreProtectRuntime runtime, String identity, String world, int x, int y, int z) {
        if (runtime == null || identity == null || identity.isBlank() || world == null || world.isBlank()) {
            return;
        }
        Context centered = centerContainerPosition(world, x, y, z);
        runtime.containerRollbackStore().put(identity, centered.world(), centered.x(), centered.y(), centered.z());
    }

    public record QueryBounds(String world, int y, int minX, int maxX, int minZ, int maxZ) {
    }

    /**
     * Both y bounds are always the given y. For halves at (10,64,5) and (11,64,5), clicking either
     * half gives minX 10, maxX 11, minZ 5 and maxZ 5. An unloaded world gives a one-block span
     * under the normalized name.
     */
    public static QueryBounds containerQueryBounds(String world, int x, int y, int z) {
        CoreProtect plugin = CoreProtect.getInstance();
        MinecraftServer server = plugin == null ? null : plugin.server();
        class_3218 level = levelFor(server, world);
        if (level == null) {
            return new QueryBounds(WorldNames.normalize(world), y, x, x, z, z);
        }

        class_2338 pos = new class_2338(x, y, z);
        class_2680 state = level.method_8320(pos);
        // A block other than class_2281, or a half whose type is field_12569, gives a one-block
        // span at the given coordinates.
        if (!(state.method_26204() instanceof class_2281) || state.method_11654(class_2281.field_10770) == class_2745.field_12569) {
            return new QueryBounds(FabricWorlds.name(level), y, x, x, z, z);
        }

        // The horizontal neighbour the chest half connects towards wins if it is also a chest
        // half; a single chest never pairs with a neighbour.
        class_2350 partnerSide = FabricChestSupport.adjacentDirection(state.method_11654(class_2281.field_10770), state.method_11654(class_2281.field_10768));
        for (class_2350 direction : class_2350.class_2353.field_11062) {
            class_2338 otherPos = pos.method_10093(direction);
            class_2680 otherState = level.method_8320(otherPos);
            // Only the direction equal to partnerSide can match. If that neighbour is not a paired
            // class_2281 half, the loop ends and the one-block span below is returned.
            if (direction == partnerSide && otherState.method_26204() instanceof class_2281 && otherState.method_11654(class_2281.field_10770) != class_2745.field_12569) {
                return new QueryBounds(
                    FabricWorlds.name(level),
                    y,
                    Math.min(pos.method_10263(), otherPos.method_10263()),
                    Math.max(pos.method_10263(), otherPos.method_10263()),
                    Math.min(pos.method_10260(), otherPos.method_10260()),
                    Math.max(pos.method_10260(), otherPos.method_10260()));
            }
        }

        return new QueryBounds(FabricWorlds.name(level), y, x, x, z, z);
    }

    /**
     * Uses the same partner test as containerQueryBounds, but returns a single point instead of a
     * span. y is never changed, and only the axis the halves differ in moves.
     */
    public static Context centerContainerPosition(String world, int x, int y, int z) {
        CoreProtect plugin = CoreProtect.getInstance();
        MinecraftServer server = plugin == null ? null : plugin.server();
        class_3218 level = levelFor(server, world);
        if (level == null) {
            return new Context(WorldNames.normalize(world), x, y, z);
        }

        class_2338 pos = new class_2338(x, y, z);
        class_2680 state = level.method_8320(pos);
        if (!(state.method_26204() instanceof class_2281)) {
            return new Context(FabricWorlds.name(level), x, y, z);
        }

        if (state.method_11654(class_2281.field_10770) == class_2745.field_12569) {
            return new Context(FabricWorlds.name(level), x, y, z);
        }

        class_2350 partnerSide = FabricChestSupport.adjacentDirection(state.method_11654(class_2281.field_10770), state.method_11654(class_2281.field_10768));
        for (class_2350 direction : class_2350.class_2353.field_11062) {
            class_2338 otherPos = pos.method_10093(direction);
            class_2680 otherState = level.method_8320(otherPos);
            if (direction == partnerSide && otherState.method_26204() instanceof class_2281 && otherState.method_11654(class_2281.field_10770) != class_2745.field_12569) {
                // Integer division truncates toward zero. Halves at x 10 and 11 give 21/2 = 10,
                // the smaller x, while halves at x -5 and -4 give -9/2 = -4, the larger x.
                int centerX = (pos.method_10263() + otherPos.method_10263()) / 2;
                int centerZ = (pos.method_10260() + otherPos.method_10260()) / 2;
                return new Context(FabricWorlds.name(level), centerX, y, centerZ);
            }
        }

        return new Context(FabricWorlds.name(level), x, y, z);
    }

    /**
     * The world name is normalized before parsing. A name that method_12829 cannot parse gives
     * null, and otherwise the result is whatever the server holds for the key built in the
     * class_7924.field_41223 registry.
     */
    private static class_3218 levelFor(MinecraftServer server, String world) {
        if (server == null || world == null || world.isBlank()) {
            return null;
        }
        class_2960 id = class_2960.method_12829(WorldNames.normalize(world));
        if (id == null) {
            return null;
        }
        class_5321<class_1937> key = class_5321.method_29179(class_7924.field_41223, id);
        return server.method_3847(key);
    }
}
