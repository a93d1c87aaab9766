// Stand-in for registry.tag.BlockTags (Minecraft 1.21.11); just enough for the mod to compile and run here.
package net.minecraft;

public class class_3481 {
    /** BUTTONS: "minecraft:buttons" */
    public static final class_6862<class_2248> field_15493 = null; // TODO
    /** WOODEN_BUTTONS: "minecraft:wooden_buttons" */
    public static final class_6862<class_2248> field_15499 = null; // TODO
    /** WOODEN_DOORS: "minecraft:wooden_doors" */
    public static final class_6862<class_2248> field_15494 = null; // TODO
    /** DOORS: "minecraft:doors" */
    public static final class_6862<class_2248> field_15495 = null; // TODO
    /** WOODEN_TRAPDOORS: "minecraft:wooden_trapdoors" */
    public static final class_6862<class_2248> field_15491 = null; // TODO
    /** TRAPDOORS: "minecraft:trapdoors" */
    public static final class_6862<class_2248> field_15487 = null; // TODO
    /** FENCE_GATES: "minecraft:fence_gates" */
    public static final class_6862<class_2248> field_25147 = null; // TODO
    /** PRESSURE_PLATES: "minecraft:pressure_plates" */
    public static final class_6862<class_2248> field_24076 = null; // TODO
    /** SHULKER_BOXES: "minecraft:shulker_boxes" */
    public static final class_6862<class_2248> field_21490 = null; // TODO
    /** FLOWERS: "minecraft:flowers" */
    public static final class_6862<class_2248> field_20339 = null; // TODO
    /** SIGNS: "minecraft:signs" */
    public static final class_6862<class_2248> field_15500 = null; // TODO
    /** BANNERS: "minecraft:banners" */
    public static final class_6862<class_2248> field_15501 = null; // TODO
    /** RAILS: "minecraft:rails" */
    public static final class_6862<class_2248> field_15463 = null; // TODO
    /** WOOL_CARPETS: "minecraft:wool_carpets" */
    public static final class_6862<class_2248> field_15479 = null; // TODO
    /** WALL_SIGNS: "minecraft:wall_signs" */
    public static final class_6862<class_2248> field_15492 = null; // TODO
    /** BEDS: "minecraft:beds" */
    public static final class_6862<class_2248> field_16443 = null; // TODO
    /** CEILING_HANGING_SIGNS: "minecraft:ceiling_hanging_signs" */
    public static final class_6862<class_2248> field_40103 = null; // TODO
    /** LANTERNS: "minecraft:lanterns" (1.21.9+; NOT verified, inferred from TRACK_TOP_BOTTOM role) */
    public static final class_6862<class_2248> field_61889 = null; // TODO
    /** CANDLES: "minecraft:candles" */
    public static final class_6862<class_2248> field_26983 = null; // TODO
    /** CANDLE_CAKES: "minecraft:candle_cakes" */
    public static final class_6862<class_2248> field_26984 = null; // TODO
    /** VALID_SPAWN: "minecraft:valid_spawn" */
    public static final class_6862<class_2248> field_15478 = null; // TODO
    /** SAND: "minecraft:sand" */
    public static final class_6862<class_2248> field_15466 = null; // TODO
    /** LOGS: "minecraft:logs" */
    public static final class_6862<class_2248> field_15475 = null; // TODO
    /** LEAVES: "minecraft:leaves" */
    public static final class_6862<class_2248> field_15503 = null; // TODO
    /** ICE: "minecraft:ice" */
    public static final class_6862<class_2248> field_15467 = null; // TODO
    /** UNDERWATER_BONEMEALS: "minecraft:underwater_bonemeals" */
    public static final class_6862<class_2248> field_15496 = null; // TODO
    /** CORAL_BLOCKS: "minecraft:coral_blocks" */
    public static final class_6862<class_2248> field_15461 = null; // TODO
    /** ENDERMAN_HOLDABLE: "minecraft:enderman_holdable" */
    public static final class_6862<class_2248> field_15460 = null; // TODO
    /** BAMBOO_PLANTABLE_ON: "minecraft:bamboo_plantable_on" */
    public static final class_6862<class_2248> field_15497 = null; // TODO
}
