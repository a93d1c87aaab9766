// Stand-in for Minecraft's Items: the items the mod names, a few common ones, and a block item for every block.
package net.minecraft;

import java.util.Set;

public class class_1802 {
    private static final StandInRegistry<class_1792> REGISTRY = class_7923.field_41178;
    /** Blocks that have no item of their own; ids containing "wall_" are skipped as well. */
    private static final Set<String> WITHOUT_ITEM = Set.of("air", "cave_air", "void_air", "water", "lava", "fire", "soul_fire",
            "piston_head", "nether_portal");

    public static final class_1792 AIR = register("air", new class_1792());
    public static final class_1792 field_8694 = register("armor_stand", new class_1792().maxCount(16));
    public static final class_1792 field_8143 = register("item_frame", new class_1792());
    public static final class_1792 field_28408 = register("glow_item_frame", new class_1792());
    public static final class_1792 field_8892 = register("painting", new class_1792());
    public static final class_1792 field_8301 = register("end_crystal", new class_1792());
    public static final class_1792 field_8884 = register("flint_and_steel", new class_1792().maxCount(1));
    public static final class_1792 field_8814 = register("fire_charge", new class_1792());
    public static final class_1792 field_20414 = register("honeycomb", new class_1792());
    public static final class_1792 field_8794 = register("ink_sac", new class_1792());
    public static final class_1792 field_28410 = register("glow_ink_sac", new class_1792());
    public static final class_1792 field_42716 = register("brush", new class_1792().maxCount(1));
    public static final class_1792 field_8674 = register("writable_book", new class_1792().maxCount(1));
    public static final class_1792 field_8360 = register("written_book", new class_1792().maxCount(16));
    public static final class_1792 field_8324 = register("bone_meal", new class_1752());
    public static final class_1792 field_8705 = register("water_bucket", new class_1755(class_3612.WATER).maxCount(1));
    public static final class_1792 field_8187 = register("lava_bucket", new class_1755(class_3612.LAVA).maxCount(1));
    public static final class_1792 field_8550 = register("bucket", new class_1755(class_3612.field_15906).maxCount(16));
    public static final class_1792 field_27876 = register("powder_snow_bucket", new class_1755(class_3612.field_15906).maxCount(1));
    public static final class_1792 field_8868 = register("shears", new class_1792().maxCount(1));
    public static final class_1792 FIREWORK_ROCKET = register("firework_rocket", new class_1781());
    public static final class_1792 STICK = register("stick", new class_1792());
    public static final class_1792 DIAMOND = register("diamond", new class_1792());
    public static final class_1792 ARROW = register("arrow", new class_1792());
    public static final class_1792 BOW = register("bow", new class_1811() { }.maxCount(1));
    public static final class_1792 EGG = register("egg", new class_1792().maxCount(16));
    public static final class_1792 SNOWBALL = register("snowball", new class_1792().maxCount(16));
    public static final class_1792 WOODEN_SHOVEL = register("wooden_shovel", new class_1792().maxCount(1));
    public static final class_1792 DIAMOND_HELMET = register("diamond_helmet", new class_1792().maxCount(1).equippable(class_1304.field_6169));

    static {
        for (class_1767 color : class_1767.values()) {
            register(color.method_15434() + "_dye", new class_1769(color));
        }
        // Tags hold just what this class adds; in Minecraft, item tags are filled from data pack
        // files.
        REGISTRY.tag(class_3489.field_42615, WOODEN_SHOVEL);
        registerBlockItems();
    }

    /** Gives every registered block without an item a block item under the block's id. */
    static void registerBlockItems() {
        for (class_2248 block : class_7923.field_41175) {
            class_2960 id = class_7923.field_41175.method_10221(block);
            String path = id.method_12832();
            // Any block not skipped here gets an item under its own id, unlike Minecraft, where
            // blocks such as crops or potted plants have no item of that id.
            if (!REGISTRY.method_10250(id) && !WITHOUT_ITEM.contains(path) && !path.contains("wall_")) {
                REGISTRY.register(id.toString(), new class_1747(block).maxCount(path.endsWith("sign") ? 16 : 64));
            }
        }
        class_1792 candle = REGISTRY.get(class_2960.method_60656("candle"));
        if (candle != null) {
            REGISTRY.tag(class_3489.field_26989, candle);
        }
    }

    private static class_1792 register(String id, class_1792 item) {
        return REGISTRY.register("minecraft:" + id, item);
    }
}
