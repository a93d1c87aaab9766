/*
 * Checks how WorldEdit edit sessions and selections reach CoreProtect, with WorldEdit loaded as a
 * mod. edit imitates one session: it posts an EditSessionEvent that carries a WorldExtent, which a
 * listener may wrap. It then writes each change through whatever extent the event ends with, so
 * the rows that appear show what the wrapping logged. The last test sets a selection in
 * WorldEdit's session manager and runs r:#we lookups for one player with a selection and one
 * without.
 */
package net.coreprotect.worldedit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import com.sk89q.worldedit.EditSession;
import com.sk89q.worldedit.WorldEdit;
import com.sk89q.worldedit.WorldEditException;
import com.sk89q.worldedit.event.extent.EditSessionEvent;
import com.sk89q.worldedit.extension.platform.Actor;
import com.sk89q.worldedit.extent.Extent;
import com.sk89q.worldedit.fabric.FabricAdapter;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.world.block.BlockState;
import com.sk89q.worldedit.world.block.BlockStateHolder;
import com.sk89q.worldedit.world.block.BlockType;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.coreprotect.TestServer;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2625;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_7923;

/** Edits made through WorldEdit (present as a loaded mod here) and lookups over a WorldEdit selection. */
class WorldEditTest {

    @TempDir
    Path gameDir;
    /**
     * Started with the worldedit mod before each test and closed after; Steve is online in every
     * test.
     */
    private TestServer server;

    @BeforeEach
    void start() {
        server = TestServer.startWithMods(gameDir, new String[] {"worldedit"});
        server.run("join Steve");
    }

    @AfterEach
    void stop() {
        server.close();
    }

    /** The world itself as WorldEdit's innermost extent: block ids without properties are enough here. */
    private record WorldExtent(class_3218 world) implements Extent {
        /**
         * Gives the registry id of the block at the position as a WorldEdit state with no
         * properties.
         */
        @Override
        public BlockState getBlock(BlockVector3 position) {
            class_2960 id = class_7923.field_41175.method_10221(world.method_8320(pos(position)).method_26204());
            return new BlockState(new BlockType(id.toString()), Map.of());
        }

        /**
         * Looks the WorldEdit type id up in the block registry and writes the state method_9564
         * yields, returning what method_8501 returns.
         */
        @Override
        public <T extends BlockStateHolder<T>> boolean setBlock(BlockVector3 position, T block) {
            return world.method_8501(pos(position), class_7923.field_41175.get(class_2960.method_12829(block.getBlockType().id())).method_9564());
        }

        private static class_2338 pos(BlockVector3 position) {
            return new class_2338(position.x(), position.y(), position.z());
        }
    }

    private static BlockState block(String id) {
        return new BlockState(new BlockType(id), Map.of());
    }

    // What WorldEdit does for each edit session: post the event, then write through the extent it ends with.
    private void edit(Actor actor, Map<BlockVector3, String> changes) {
        // All of it runs on the server thread, and the flush afterwards makes the rows available
        // to the queries.
        server.onThread(() -> {
            class_3218 world = server.overworld();
            EditSessionEvent event = new EditSessionEvent(FabricAdapter.adapt(world), actor, EditSession.Stage.BEFORE_CHANGE, new WorldExtent(world));
            WorldEdit.getInstance().getEventBus().post(event);
            changes.forEach((position, id) -> {
                try {
                    // Writes go through event.getExtent() rather than the WorldExtent passed in,
                    // so any wrapper a listener installed sees each change. Checked
                    // WorldEditExceptions are rethrown unchecked so they can leave the lambda.
                    event.getExtent().setBlock(position, block(id));
                } catch (WorldEditException e) {
                    throw new IllegalStateException(e);
                }
            });
        });
        server.flush();
    }

    @Test
    void editSessionChangesAreLoggedForTheEditor() {
        // Stone is set directly first, so the dirt edit at x 1 has a block to replace.
        server.onThread(() -> server.overworld().method_8501(new class_2338(1, 64, 1), class_2246.STONE.method_9564()));
        edit(FabricAdapter.adaptPlayer(server.player("Steve")), Map.of(
                BlockVector3.at(1, 64, 1), "minecraft:dirt",
                BlockVector3.at(2, 64, 1), "minecraft:air"));
        // An actor without a name, such as a script or the console, is recorded as #worldedit.
        edit(() -> null, Map.of(BlockVector3.at(3, 64, 1), "minecraft:stone"));
        assertTrue(server.block(1, 64, 1).method_27852(class_2246.field_10566));

        // In id order, x 1 gives a removal row (action 0) for the stone and a placement (action 1)
        // for the dirt, both for Steve. The nameless actor's stone at x 3 is a placement under
        // #worldedit.
        List<String> rows = server.rows("SELECT u.user, b.x, b.action FROM co_block b JOIN co_user u ON u.id = b.user ORDER BY b.id").stream()
                .map(row -> row.get("user") + " " + row.get("x") + " " + row.get("action")).toList();
        // Air to air at x 2 changed nothing and leaves no row.
        assertEquals(List.of("Steve 1 0", "Steve 1 1", "#worldedit 3 1"), rows);
    }

    @Test
    void signClearedByAnEditKeepsItsText() {
        class_2338 pos = new class_2338(4, 64, 1);
        server.onThread(() -> {
            // The sign is given the text Keep out before the edit replaces it with air.
            server.overworld().method_8501(pos, class_2246.OAK_SIGN.method_9564());
            class_2625 sign = (class_2625) server.overworld().method_8321(pos);
            sign.method_49840(sign.method_49853().method_49857(0, class_2561.method_43470("Keep out")), true);
        });
        edit(FabricAdapter.adaptPlayer(server.player("Steve")), Map.of(BlockVector3.at(4, 64, 1), "minecraft:air"));
        // Clearing the sign logs it with action 0 and its text in line_1, so the words outlive the
        // block.
        assertEquals(List.of("Steve 0 Keep out"), server.rows("SELECT u.user, s.action, s.line_1 FROM co_sign s JOIN co_user u ON u.id = s.user").stream()
                .map(row -> row.get("user") + " " + row.get("action") + " " + row.get("line_1")).toList());
    }

    @Test
    void radiusWeUsesThePlayersSelection() {
        class_3222 steve = server.player("Steve");
        // Steve's selection spans 0 60 0 to 4 68 4. The stone at 1 64 1 lies inside it and the one
        // at 10 64 10 outside, while Alex has no selection.
        WorldEdit.getInstance().getSessionManager().get(FabricAdapter.adaptPlayer(steve))
                .setSelection(FabricAdapter.adapt(server.overworld()), BlockVector3.at(0, 60, 0), BlockVector3.at(4, 68, 4));
        server.run("place Steve stone 1 64 1").run("place Steve stone 10 64 10").run("join Alex");
        server.flush();

        // r:#we limits the lookup to the selection, so x1 appears and x10 does not.
        String results = String.join("\n", server.reply("Steve", "as Steve /co lookup u:Steve t:1h r:#we", "(x"));
        assertTrue(results.contains("(x1/y64/z1/overworld)"), results);
        assertFalse(results.contains("x10/"), results);
        // Without a selection the lookup answers with a message instead of results.
        List<String> withoutSelection = server.reply("Alex", "as Alex /co lookup u:Steve t:1h r:#we", "selection");
        assertTrue(withoutSelection.stream().anyMatch(line -> line.contains("No WorldEdit selection found.")), withoutSelection.toString());
    }
}
