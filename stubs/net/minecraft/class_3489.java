// Stand-in for registry.tag.ItemTags (Minecraft 1.21.11); just enough for the mod to compile and run here.
package net.minecraft;

public class class_3489 {
    /** CANDLES: "minecraft:candles" (candle on cake) */
    public static final class_6862<class_1792> field_26989 = null; // TODO
    /** SHOVELS: "minecraft:shovels" (extinguish campfire) */
    public static final class_6862<class_1792> field_42615 = null; // TODO
}
