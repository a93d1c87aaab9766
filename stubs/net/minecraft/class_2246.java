// Stand-in for block.Blocks (Minecraft 1.21.11); just enough for the mod to compile and run here.
package net.minecraft;

public class class_2246 {
    /** FIRE: "minecraft:fire" (fire punch, ignite seeding, isFire) */
    public static final class_2248 field_10036 = null; // TODO
    /** SOUL_FIRE: "minecraft:soul_fire" */
    public static final class_2248 field_22089 = null; // TODO
    /** MAGMA_BLOCK: "minecraft:magma_block" (damage-actor check returns null; the code comment wrongly calls it fire) */
    public static final class_2248 field_10092 = null; // TODO
    /** SOUL_SAND: "minecraft:soul_sand" (soul fire base; natural group) */
    public static final class_2248 field_10114 = null; // TODO
    /** SOUL_SOIL: "minecraft:soul_soil" */
    public static final class_2248 field_22090 = null; // TODO
    /** LAVA: "minecraft:lava" */
    public static final class_2248 field_10164 = null; // TODO
    /** LAVA_CAULDRON: "minecraft:lava_cauldron" (fire-over-lava check) */
    public static final class_2248 field_27098 = null; // TODO
    /** WATER: "minecraft:water" (getDefaultState() logged for ice melt / waterlogging) */
    public static final class_2248 field_10382 = null; // TODO
    /** ICE: "minecraft:ice" */
    public static final class_2248 field_10295 = null; // TODO
    /** FARMLAND: "minecraft:farmland" */
    public static final class_2248 field_10362 = null; // TODO
    /** DIRT: "minecraft:dirt" (trampled farmland result) */
    public static final class_2248 field_10566 = null; // TODO
    /** CAVE_AIR: "minecraft:cave_air" */
    public static final class_2248 field_10543 = null; // TODO
    /** CAKE: "minecraft:cake" */
    public static final class_2248 field_10183 = null; // TODO
    /** DRAGON_EGG: "minecraft:dragon_egg" */
    public static final class_2248 field_10081 = null; // TODO
    /** TNT: "minecraft:tnt" */
    public static final class_2248 field_10375 = null; // TODO
    /** LECTERN: "minecraft:lectern" */
    public static final class_2248 field_16330 = null; // TODO
    /** PISTON: "minecraft:piston" */
    public static final class_2248 field_10560 = null; // TODO
    /** STICKY_PISTON: "minecraft:sticky_piston" */
    public static final class_2248 field_10615 = null; // TODO
    /** PISTON_HEAD: "minecraft:piston_head" (TRACK_ANY) */
    public static final class_2248 field_10379 = null; // TODO
    /** SUSPICIOUS_SAND: "minecraft:suspicious_sand" */
    public static final class_2248 field_42728 = null; // TODO
    /** SUSPICIOUS_GRAVEL: "minecraft:suspicious_gravel" */
    public static final class_2248 field_43227 = null; // TODO
    /** POWDER_SNOW: "minecraft:powder_snow" (dispensed powder-snow bucket) */
    public static final class_2248 field_27879 = null; // TODO
    /** DISPENSER: "minecraft:dispenser" (interact, container) */
    public static final class_2248 field_10200 = null; // TODO
    /** NOTE_BLOCK: "minecraft:note_block" (interact) */
    public static final class_2248 field_10179 = null; // TODO
    /** CHEST: "minecraft:chest" */
    public static final class_2248 field_10034 = null; // TODO
    /** FURNACE: "minecraft:furnace" */
    public static final class_2248 field_10181 = null; // TODO
    /** LEVER: "minecraft:lever" (interact, safe, TRACK_ANY) */
    public static final class_2248 field_10363 = null; // TODO
    /** REPEATER: "minecraft:repeater" */
    public static final class_2248 field_10450 = null; // TODO
    /** BREWING_STAND: "minecraft:brewing_stand" */
    public static final class_2248 field_10333 = null; // TODO
    /** ANVIL: "minecraft:anvil" */
    public static final class_2248 field_10535 = null; // TODO
    /** CHIPPED_ANVIL: "minecraft:chipped_anvil" */
    public static final class_2248 field_10105 = null; // TODO
    /** DAMAGED_ANVIL: "minecraft:damaged_anvil" */
    public static final class_2248 field_10414 = null; // TODO
    /** ENDER_CHEST: "minecraft:ender_chest" */
    public static final class_2248 field_10443 = null; // TODO
    /** TRAPPED_CHEST: "minecraft:trapped_chest" */
    public static final class_2248 field_10380 = null; // TODO
    /** COMPARATOR: "minecraft:comparator" */
    public static final class_2248 field_10377 = null; // TODO
    /** HOPPER: "minecraft:hopper" */
    public static final class_2248 field_10312 = null; // TODO
    /** DROPPER: "minecraft:dropper" */
    public static final class_2248 field_10228 = null; // TODO
    /** BARREL: "minecraft:barrel" */
    public static final class_2248 field_16328 = null; // TODO
    /** BLAST_FURNACE: "minecraft:blast_furnace" */
    public static final class_2248 field_16333 = null; // TODO
    /** GRINDSTONE: "minecraft:grindstone" */
    public static final class_2248 field_16337 = null; // TODO
    /** LOOM: "minecraft:loom" */
    public static final class_2248 field_10083 = null; // TODO
    /** SMOKER: "minecraft:smoker" */
    public static final class_2248 field_16334 = null; // TODO
    /** CRAFTING_TABLE: "minecraft:crafting_table" */
    public static final class_2248 field_9980 = null; // TODO
    /** CARTOGRAPHY_TABLE: "minecraft:cartography_table" */
    public static final class_2248 field_16336 = null; // TODO
    /** ENCHANTING_TABLE: "minecraft:enchanting_table" */
    public static final class_2248 field_10485 = null; // TODO
    /** SMITHING_TABLE: "minecraft:smithing_table" */
    public static final class_2248 field_16329 = null; // TODO
    /** STONECUTTER: "minecraft:stonecutter" */
    public static final class_2248 field_16335 = null; // TODO
    /** JUKEBOX: "minecraft:jukebox" (also direct container) */
    public static final class_2248 field_10223 = null; // TODO
    /** CHISELED_BOOKSHELF: "minecraft:chiseled_bookshelf" */
    public static final class_2248 field_40276 = null; // TODO
    /** DECORATED_POT: "minecraft:decorated_pot" */
    public static final class_2248 field_42752 = null; // TODO
    /** CRAFTER: "minecraft:crafter" (containers) */
    public static final class_2248 field_46797 = null; // TODO
    /** IRON_TRAPDOOR: "minecraft:iron_trapdoor" (removed from interact/safe sets) */
    public static final class_2248 field_10453 = null; // TODO
    /** BELL: "minecraft:bell" (TRACK_ANY) */
    public static final class_2248 field_16332 = null; // TODO
    /** SMALL_AMETHYST_BUD: "minecraft:small_amethyst_bud" (TRACK_ANY; bud size order inferred) */
    public static final class_2248 field_27164 = null; // TODO
    /** MEDIUM_AMETHYST_BUD: "minecraft:medium_amethyst_bud" */
    public static final class_2248 field_27163 = null; // TODO
    /** LARGE_AMETHYST_BUD: "minecraft:large_amethyst_bud" */
    public static final class_2248 field_27162 = null; // TODO
    /** AMETHYST_CLUSTER: "minecraft:amethyst_cluster" */
    public static final class_2248 field_27161 = null; // TODO
    /** GLOW_LICHEN: "minecraft:glow_lichen" (TRACK_ANY) */
    public static final class_2248 field_28411 = null; // TODO
    /** TORCH: "minecraft:torch" (TRACK_TOP ...) */
    public static final class_2248 field_10336 = null; // TODO
    /** REDSTONE_TORCH: "minecraft:redstone_torch" */
    public static final class_2248 field_10523 = null; // TODO
    /** BAMBOO: "minecraft:bamboo" */
    public static final class_2248 field_10211 = null; // TODO
    /** BAMBOO_SAPLING: "minecraft:bamboo_sapling" */
    public static final class_2248 field_10108 = null; // TODO
    /** SCAFFOLDING: "minecraft:scaffolding" */
    public static final class_2248 field_16492 = null; // TODO
    /** FERN: "minecraft:fern" */
    public static final class_2248 field_10112 = null; // TODO
    /** SHORT_GRASS: "minecraft:short_grass" */
    public static final class_2248 field_10479 = null; // TODO
    /** DEAD_BUSH: "minecraft:dead_bush" */
    public static final class_2248 field_10428 = null; // TODO
    /** DANDELION: "minecraft:dandelion" */
    public static final class_2248 field_10182 = null; // TODO
    /** POPPY: "minecraft:poppy" */
    public static final class_2248 field_10449 = null; // TODO
    /** BLUE_ORCHID: "minecraft:blue_orchid" */
    public static final class_2248 field_10086 = null; // TODO
    /** ALLIUM: "minecraft:allium" */
    public static final class_2248 field_10226 = null; // TODO
    /** AZURE_BLUET: "minecraft:azure_bluet" */
    public static final class_2248 field_10573 = null; // TODO
    /** RED_TULIP: "minecraft:red_tulip" */
    public static final class_2248 field_10270 = null; // TODO
    /** ORANGE_TULIP: "minecraft:orange_tulip" */
    public static final class_2248 field_10048 = null; // TODO
    /** WHITE_TULIP: "minecraft:white_tulip" */
    public static final class_2248 field_10156 = null; // TODO
    /** PINK_TULIP: "minecraft:pink_tulip" */
    public static final class_2248 field_10315 = null; // TODO
    /** OXEYE_DAISY: "minecraft:oxeye_daisy" */
    public static final class_2248 field_10554 = null; // TODO
    /** CORNFLOWER: "minecraft:cornflower" */
    public static final class_2248 field_9995 = null; // TODO
    /** LILY_OF_THE_VALLEY: "minecraft:lily_of_the_valley" */
    public static final class_2248 field_10548 = null; // TODO
    /** WITHER_ROSE: "minecraft:wither_rose" */
    public static final class_2248 field_10606 = null; // TODO
    /** SWEET_BERRY_BUSH: "minecraft:sweet_berry_bush" */
    public static final class_2248 field_16999 = null; // TODO
    /** BROWN_MUSHROOM: "minecraft:brown_mushroom" */
    public static final class_2248 field_10251 = null; // TODO
    /** RED_MUSHROOM: "minecraft:red_mushroom" */
    public static final class_2248 field_10559 = null; // TODO
    /** REDSTONE_WIRE: "minecraft:redstone_wire" */
    public static final class_2248 field_10091 = null; // TODO
    /** WHEAT: "minecraft:wheat" */
    public static final class_2248 field_10293 = null; // TODO
    /** SNOW: "minecraft:snow" (layer) */
    public static final class_2248 field_10477 = null; // TODO
    /** CACTUS: "minecraft:cactus" */
    public static final class_2248 field_10029 = null; // TODO
    /** SUGAR_CANE: "minecraft:sugar_cane" */
    public static final class_2248 field_10424 = null; // TODO
    /** PUMPKIN_STEM: "minecraft:pumpkin_stem" (Yarn-named) */
    public static final class_2248 field_46286 = null; // TODO
    /** MELON_STEM: "minecraft:melon_stem" (Yarn-named) */
    public static final class_2248 field_46287 = null; // TODO
    /** CARROTS: "minecraft:carrots" */
    public static final class_2248 field_10609 = null; // TODO
    /** POTATOES: "minecraft:potatoes" */
    public static final class_2248 field_10247 = null; // TODO
    /** SUNFLOWER: "minecraft:sunflower" */
    public static final class_2248 field_10583 = null; // TODO
    /** LILAC: "minecraft:lilac" */
    public static final class_2248 field_10378 = null; // TODO
    /** TALL_GRASS: "minecraft:tall_grass" */
    public static final class_2248 field_10214 = null; // TODO
    /** LARGE_FERN: "minecraft:large_fern" */
    public static final class_2248 field_10313 = null; // TODO
    /** ROSE_BUSH: "minecraft:rose_bush" */
    public static final class_2248 field_10430 = null; // TODO
    /** PEONY: "minecraft:peony" */
    public static final class_2248 field_10003 = null; // TODO
    /** NETHER_WART: "minecraft:nether_wart" */
    public static final class_2248 field_9974 = null; // TODO
    /** CHORUS_PLANT: "minecraft:chorus_plant" */
    public static final class_2248 field_10021 = null; // TODO
    /** CHORUS_FLOWER: "minecraft:chorus_flower" */
    public static final class_2248 field_10528 = null; // TODO
    /** KELP: "minecraft:kelp" */
    public static final class_2248 field_9993 = null; // TODO
    /** SOUL_TORCH: "minecraft:soul_torch" */
    public static final class_2248 field_22092 = null; // TODO
    /** TWISTING_VINES: "minecraft:twisting_vines" (TRACK_TOP, natural) */
    public static final class_2248 field_23078 = null; // TODO
    /** CRIMSON_FUNGUS: "minecraft:crimson_fungus" (also "mushroom growth" origin) */
    public static final class_2248 field_22121 = null; // TODO
    /** WARPED_FUNGUS: "minecraft:warped_fungus" */
    public static final class_2248 field_22114 = null; // TODO
    /** CRIMSON_ROOTS: "minecraft:crimson_roots" */
    public static final class_2248 field_22125 = null; // TODO
    /** WARPED_ROOTS: "minecraft:warped_roots" */
    public static final class_2248 field_22116 = null; // TODO
    /** NETHER_SPROUTS: "minecraft:nether_sprouts" */
    public static final class_2248 field_22117 = null; // TODO
    /** AZALEA: "minecraft:azalea" */
    public static final class_2248 field_28678 = null; // TODO
    /** FLOWERING_AZALEA: "minecraft:flowering_azalea" */
    public static final class_2248 field_28679 = null; // TODO
    /** SMALL_DRIPLEAF: "minecraft:small_dripleaf" */
    public static final class_2248 field_28684 = null; // TODO
    /** BIG_DRIPLEAF: "minecraft:big_dripleaf" */
    public static final class_2248 field_28682 = null; // TODO
    /** MANGROVE_PROPAGULE: "minecraft:mangrove_propagule" */
    public static final class_2248 field_37544 = null; // TODO
    /** POINTED_DRIPSTONE: "minecraft:pointed_dripstone" (TRACK_TOP_BOTTOM) */
    public static final class_2248 field_28048 = null; // TODO
    /** BIG_DRIPLEAF_STEM: "minecraft:big_dripleaf_stem" (TRACK_TOP_BOTTOM and the only VERTICAL block) */
    public static final class_2248 field_28683 = null; // TODO
    /** WEEPING_VINES: "minecraft:weeping_vines" (TRACK_BOTTOM, natural) */
    public static final class_2248 field_22123 = null; // TODO
    /** CAVE_VINES: "minecraft:cave_vines" */
    public static final class_2248 field_28675 = null; // TODO
    /** CAVE_VINES_PLANT: "minecraft:cave_vines_plant" */
    public static final class_2248 field_28676 = null; // TODO
    /** HANGING_ROOTS: "minecraft:hanging_roots" */
    public static final class_2248 field_28686 = null; // TODO
    /** WALL_TORCH: "minecraft:wall_torch" (TRACK_SIDE) */
    public static final class_2248 field_10099 = null; // TODO
    /** REDSTONE_WALL_TORCH: "minecraft:redstone_wall_torch" */
    public static final class_2248 field_10301 = null; // TODO
    /** LADDER: "minecraft:ladder" */
    public static final class_2248 field_9983 = null; // TODO
    /** VINE: "minecraft:vine" (TRACK_SIDE, natural) */
    public static final class_2248 field_10597 = null; // TODO
    /** COCOA: "minecraft:cocoa" */
    public static final class_2248 field_10302 = null; // TODO
    /** TRIPWIRE_HOOK: "minecraft:tripwire_hook" */
    public static final class_2248 field_10348 = null; // TODO
    /** SOUL_WALL_TORCH: "minecraft:soul_wall_torch" */
    public static final class_2248 field_22093 = null; // TODO
    /** CAMPFIRE: "minecraft:campfire" (LIGHTABLES) */
    public static final class_2248 field_17350 = null; // TODO
    /** SOUL_CAMPFIRE: "minecraft:soul_campfire" */
    public static final class_2248 field_23860 = null; // TODO
}
