/*
 * Fires Fabric's entity and block callbacks by hand for one player, then makes the change the game
 * would make after the callback, and reads back the container or block rows. The per-class
 * lifecycle boots one server for all tests, so each test works at its own x (20, 22, 24 and 26)
 * and queries only that x. Every world change runs inside onThread. A flush comes before each
 * query so the queued rows are in the database.
 */
package net.coreprotect.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.junit.jupiter.api.io.TempDir;

import net.coreprotect.TestServer;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.minecraft.class_1268;
import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1304;
import net.minecraft.class_1531;
import net.minecraft.class_1533;
import net.minecraft.class_1534;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3965;

/**
 * Item frames, armor stands and placed or broken entities, through UseEntityCallback,
 * AttackEntityCallback and UseBlockCallback on the server thread; after each callback the test
 * does what the game would then do to the entity.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class EntityCallbackEventsTest {

    /**
     * Static and shared, because the server booted in start lives for the whole class.
     */
    @TempDir
    static Path gameDir;
    private TestServer server;
    private class_3222 steve;
    private class_3218 world;

    @BeforeAll
    void start() {
        server = TestServer.start(gameDir);
        server.run("join Steve");
        steve = server.player("Steve");
        world = server.overworld();
    }

    @AfterAll
    void stop() {
        server.close();
    }

    /**
     * Writes the stack into inventory slot 0. The tests later read that slot back as the item in
     * hand when copying what was put into a frame or stand.
     */
    private void hold(class_1799 stack) {
        steve.method_31548().method_5447(0, stack);
    }

    private void use(class_1297 entity) {
        // The callback's result is ignored. The test itself performs whatever the game would do
        // next, so only the rows the listeners queue matter.
        UseEntityCallback.EVENT.invoker().interact(steve, world, class_1268.field_5808, entity, null);
    }

    private void attack(class_1297 entity) {
        AttackEntityCallback.EVENT.invoker().interact(steve, world, class_1268.field_5808, entity, null);
        // The item frame's hurt mixin reports the hit at HEAD, before the frame lets go of its
        // item.
        FabricEntityEvents.onDecorationHurt(entity, class_1282.playerAttack(steve), 1.0F);
        // After the hook, the real damage call lets the entity react as in play. The first test
        // relies on this: the frame loses its item but stays alive.
        entity.method_64397(world, class_1282.playerAttack(steve), 1.0F);
    }

    @Test
    void itemFrameItemPutInAndPunchedOutIsLogged() {
        class_1533 frame = new class_1533(world, new class_2338(20, 65, 0), class_2350.field_11035);
        server.onThread(() -> {
            world.method_8649(frame);
            hold(new class_1799(class_1802.DIAMOND, 4));
            use(frame);
            // The callback saw Steve holding 4 diamonds. The frame is then given a one-item copy,
            // which is why the expected row reads "add 1".
            frame.setHeldItemStack(steve.method_6047().method_46651(1));
        });
        server.flush();
        // Punched after a separate flush, so the add row is written before the remove row.
        server.onThread(() -> attack(frame));
        server.flush();
        assertTrue(frame.method_5805());
        assertEquals(List.of("Steve add 1 minecraft:diamond minecraft:item_frame facing=south",
                "Steve remove 1 minecraft:diamond minecraft:item_frame facing=south"),
                server.containerRows("c.x = 20"));
    }

    @Test
    void armorStandEquipmentIsLogged() {
        class_1531 stand = new class_1531(world, 22.5, 64, 0.5);
        server.onThread(() -> {
            world.method_8649(stand);
            hold(new class_1799(class_1802.DIAMOND_HELMET, 1));
            use(stand);
            // The stand receives a copy of the held helmet in the head slot. This matches the
            // single "add 1" row with slot=head.
            stand.equipStack(class_1304.field_6169, steve.method_6047().method_7972());
            hold(class_1799.field_8037);
        });
        server.flush();
        assertEquals(List.of("Steve add 1 minecraft:diamond_helmet minecraft:armor_stand source=entity slot=head"),
                server.containerRows("c.x = 22"));
    }

    @Test
    void placedArmorStandAndBrokenPaintingAreLogged() {
        server.onThread(() -> {
            hold(new class_1799(class_1802.field_8694, 1));
            // The hit lands on the top face of the block at 24 63 0, so the placement is logged
            // one block up at 24 64 0. The entity spawned next stands in for the one the game
            // would add.
            UseBlockCallback.EVENT.invoker().interact(steve, world, class_1268.field_5808,
                    new class_3965(new class_243(24.5, 64, 0.5), class_2350.field_11036, new class_2338(24, 63, 0), false));
            world.method_8649(new class_1531(world, 24.5, 64, 0.5));
            hold(class_1799.field_8037);
        });
        class_1534 painting = new class_1534(world, new class_2338(26, 65, 0), class_2350.field_11035);
        server.onThread(() -> world.method_8649(painting));
        server.flush();
        server.onThread(() -> attack(painting));
        server.flush();
        // Only x 24 and 26 are read. Both checks use startsWith because each row carries further
        // data after the type that this test does not pin down.
        List<String> rows = server.blockRows("b.x IN (24, 26)");
        assertEquals(2, rows.size(), rows.toString());
        assertTrue(rows.get(0).startsWith("Steve place 24 64 0 type=minecraft:armor_stand "), rows.get(0));
        assertTrue(rows.get(1).startsWith("Steve kill 26 65 0 type=minecraft:painting "), rows.get(1));
    }
}
