// Stand-in for item.Items (Minecraft 1.21.11); just enough for the mod to compile and run here.
package net.minecraft;

public class class_1802 {
    /** ARMOR_STAND: "minecraft:armor_stand" */
    public static final class_1792 field_8694 = null; // TODO
    /** ITEM_FRAME: "minecraft:item_frame" */
    public static final class_1792 field_8143 = null; // TODO
    /** GLOW_ITEM_FRAME: "minecraft:glow_item_frame" */
    public static final class_1792 field_28408 = null; // TODO
    /** PAINTING: "minecraft:painting" */
    public static final class_1792 field_8892 = null; // TODO
    /** END_CRYSTAL: "minecraft:end_crystal" */
    public static final class_1792 field_8301 = null; // TODO
    /** FLINT_AND_STEEL: "minecraft:flint_and_steel" */
    public static final class_1792 field_8884 = null; // TODO
    /** FIRE_CHARGE: "minecraft:fire_charge" */
    public static final class_1792 field_8814 = null; // TODO
    /** HONEYCOMB: "minecraft:honeycomb" (sign waxing) */
    public static final class_1792 field_20414 = null; // TODO
    /** INK_SAC: "minecraft:ink_sac" */
    public static final class_1792 field_8794 = null; // TODO
    /** GLOW_INK_SAC: "minecraft:glow_ink_sac" */
    public static final class_1792 field_28410 = null; // TODO
    /** BRUSH: "minecraft:brush" */
    public static final class_1792 field_42716 = null; // TODO
    /** WRITABLE_BOOK: "minecraft:writable_book" (lectern) */
    public static final class_1792 field_8674 = null; // TODO
    /** WRITTEN_BOOK: "minecraft:written_book" (lectern) */
    public static final class_1792 field_8360 = null; // TODO
    /** BONE_MEAL: "minecraft:bone_meal" (dispenser) */
    public static final class_1792 field_8324 = null; // TODO
    /** WATER_BUCKET: "minecraft:water_bucket" */
    public static final class_1792 field_8705 = null; // TODO
    /** LAVA_BUCKET: "minecraft:lava_bucket" */
    public static final class_1792 field_8187 = null; // TODO
    /** BUCKET: "minecraft:bucket" */
    public static final class_1792 field_8550 = null; // TODO
    /** POWDER_SNOW_BUCKET: "minecraft:powder_snow_bucket" */
    public static final class_1792 field_27876 = null; // TODO
    /** SHEARS: "minecraft:shears" */
    public static final class_1792 field_8868 = null; // TODO
}
