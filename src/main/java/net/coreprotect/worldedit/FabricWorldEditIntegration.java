/*
 * Hooks CoreProtect's block logging into WorldEdit's event bus and reads a player's current
 * WorldEdit selection. After register succeeds, each edit session event at the BEFORE_CHANGE stage
 * that has an actor and a world gets its extent wrapped in a FabricWorldEditLogger, so the
 * session's block writes pass through the logger. selection maps a sender's session region to a
 * WorldEditSelection and returns null for any case it cannot resolve, including any call made
 * before registration has succeeded.
 */
package net.coreprotect.worldedit;

import com.sk89q.worldedit.EditSession;
import com.sk89q.worldedit.IncompleteRegionException;
import com.sk89q.worldedit.LocalSession;
import com.sk89q.worldedit.WorldEdit;
import com.sk89q.worldedit.event.extent.EditSessionEvent;
import com.sk89q.worldedit.extension.platform.Actor;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.regions.Region;
import com.sk89q.worldedit.util.eventbus.Subscribe;
import com.sk89q.worldedit.world.World;

import net.coreprotect.CoreProtect;
import net.coreprotect.language.Phrase;
import net.coreprotect.platform.FabricPlatformSender;
import net.coreprotect.platform.FabricWorlds;
import net.coreprotect.platform.PlatformSender;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

public final class FabricWorldEditIntegration {
    /**
     * One listener object is kept so the same instance is registered. Filtering on BEFORE_CHANGE
     * means the extent is wrapped at the stage before blocks change, and events without an actor
     * or world are left unwrapped and unlogged.
     */
    private static final Object LISTENER = new Object() {
        @Subscribe
        public void onEditSessionEvent(EditSessionEvent event) {
            if (event.getActor() == null
                    || event.getWorld() == null
                    || event.getStage() != EditSession.Stage.BEFORE_CHANGE) {
                return;
            }
            event.setExtent(new FabricWorldEditLogger(event.getActor(), event.getWorld(), event.getExtent()));
        }
    };
    /**
     * volatile, so a flag set by register is seen by threads that later call isInitialized or
     * selection.
     */
    private static volatile boolean initialized;

    private FabricWorldEditIntegration() {
    }

    static void register() {
        // Calls after a success do nothing. The flag is set only after event-bus registration
        // returns, so a failed attempt leaves it false and a later call tries again.
        if (initialized) {
            return;
        }
        try {
            WorldEdit.getInstance().getEventBus().register(LISTENER);
            initialized = true;
            CoreProtect.LOGGER.info(Phrase.build(Phrase.INTEGRATION_SUCCESS, "WorldEdit", "{1}"));
        }
        catch (RuntimeException exception) {
            // Runtime failures are logged and swallowed, and startup continues without WorldEdit
            // logging.
            CoreProtect.LOGGER.warn(Phrase.build(Phrase.INTEGRATION_ERROR, "WorldEdit", "{1}"), exception);
        }
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static WorldEditSelection selection(PlatformSender sender) {
        if (!initialized || !(sender instanceof FabricPlatformSender fabricSender)) {
            return null;
        }
        class_3222 player = fabricSender.player();
        if (player == null) {
            return null;
        }
        try {
            Actor actor = FabricWorldEditBridge.actor(player);
            LocalSession session = WorldEdit.getInstance().getSessionManager().get(actor);
            World selectionWorld = session.getSelectionWorld();
            // A selection in a different world from the player's current one is ignored, so
            // callers never get coordinates for a world the player is not in.
            if (selectionWorld == null || !sameWorld(player, selectionWorld)) {
                return null;
            }
            Region region = session.getSelection(selectionWorld);
            return selection(region, selectionWorld);
        }
        catch (IncompleteRegionException | RuntimeException exception) {
            return null;
        }
    }

    /**
     * Compares the method_27983 values of the selection's level and of the player's method_51469
     * level, rather than the World objects themselves.
     */
    private static boolean sameWorld(class_3222 player, World selectionWorld) {
        class_3218 level = FabricWorldEditBridge.level(selectionWorld);
        return level.method_27983().equals(player.method_51469().method_27983());
    }

    /**
     * Takes the region's minimum and maximum points, so a non-cuboid region becomes its enclosing
     * box. The world name comes from FabricWorlds for the same level.
     */
    private static WorldEditSelection selection(Region region, World world) {
        BlockVector3 minimum = region.getMinimumPoint();
        BlockVector3 maximum = region.getMaximumPoint();
        String worldName = FabricWorlds.name(FabricWorldEditBridge.level(world));
        return new WorldEditSelection(
                worldName,
                minimum.x(),
                maximum.x(),
                minimum.y(),
                maximum.y(),
                minimum.z(),
                maximum.z());
    }
}
