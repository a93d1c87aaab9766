// Stand-in for Minecraft's BlockTags: the block tags the mod reads; class_2246 fills them.
package net.minecraft;

public class class_3481 {
    public static final class_6862<class_2248> field_15493 = of("buttons");
    public static final class_6862<class_2248> field_15499 = of("wooden_buttons");
    public static final class_6862<class_2248> field_15494 = of("wooden_doors");
    public static final class_6862<class_2248> field_15495 = of("doors");
    public static final class_6862<class_2248> field_15491 = of("wooden_trapdoors");
    public static final class_6862<class_2248> field_15487 = of("trapdoors");
    public static final class_6862<class_2248> field_25147 = of("fence_gates");
    public static final class_6862<class_2248> field_24076 = of("pressure_plates");
    public static final class_6862<class_2248> field_21490 = of("shulker_boxes");
    public static final class_6862<class_2248> field_20339 = of("flowers");
    public static final class_6862<class_2248> field_15500 = of("signs");
    public static final class_6862<class_2248> field_15501 = of("banners");
    public static final class_6862<class_2248> field_15463 = of("rails");
    public static final class_6862<class_2248> field_15479 = of("wool_carpets");
    public static final class_6862<class_2248> field_15492 = of("wall_signs");
    public static final class_6862<class_2248> field_16443 = of("beds");
    public static final class_6862<class_2248> field_40103 = of("ceiling_hanging_signs");
    public static final class_6862<class_2248> field_61889 = of("lanterns");
    public static final class_6862<class_2248> field_26983 = of("candles");
    public static final class_6862<class_2248> field_26984 = of("candle_cakes");
    public static final class_6862<class_2248> field_15478 = of("valid_spawn");
    public static final class_6862<class_2248> field_15466 = of("sand");
    public static final class_6862<class_2248> field_15475 = of("logs");
    public static final class_6862<class_2248> field_15503 = of("leaves");
    public static final class_6862<class_2248> field_15467 = of("ice");
    public static final class_6862<class_2248> field_15496 = of("underwater_bonemeals");
    public static final class_6862<class_2248> field_15461 = of("coral_blocks");
    public static final class_6862<class_2248> field_15460 = of("enderman_holdable");
    public static final class_6862<class_2248> field_15497 = of("bamboo_plantable_on");

    private static class_6862<class_2248> of(String path) {
        return class_6862.method_40092(class_7924.field_41254, class_2960.method_60656(path));
    }
}
