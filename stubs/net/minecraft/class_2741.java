// Stand-in for Minecraft's Properties: the shared block-state properties.
package net.minecraft;

public class class_2741 {
    public static final class_2754<class_2350> field_12481 = class_2754.method_11850("facing",
            class_2350.field_11043, class_2350.field_11035, class_2350.field_11039, class_2350.field_11034);
    public static final class_2746 field_12508 = class_2746.method_11825("waterlogged");
    public static final class_2754<class_2350> field_12525 = class_2754.method_11850("facing",
            class_2350.field_11043, class_2350.field_11034, class_2350.field_11035, class_2350.field_11039,
            class_2350.field_11036, class_2350.field_11033);
    /**
     * Lists lower before upper, while Minecraft's property keeps enum order, with upper first.
     */
    public static final class_2754<class_2756> field_12533 = class_2754.method_11850("half",
            class_2756.field_12607, class_2756.field_12609);
    public static final class_2746 field_12548 = class_2746.method_11825("lit");
    /**
     * Puts wall first, while Minecraft's property keeps enum order, with floor first.
     */
    public static final class_2754<class_2738> field_12555 = class_2754.method_11850("face",
            class_2738.field_12471, class_2738.field_12475, class_2738.field_12473);
    /**
     * Puts foot first, while Minecraft's property keeps enum order, with head first.
     */
    public static final class_2754<class_2742> BED_PART = class_2754.method_11850("part",
            class_2742.field_12557, class_2742.field_12560);
    public static final class_2754<class_2745> CHEST_TYPE = class_2754.method_11850("type",
            class_2745.field_12569, class_2745.field_12574, class_2745.field_12571);
    public static final class_2754<class_2350> HOPPER_FACING = class_2754.method_11850("facing",
            class_2350.field_11033, class_2350.field_11043, class_2350.field_11035, class_2350.field_11039,
            class_2350.field_11034);
    public static final class_2754<class_2350> VERTICAL_DIRECTION = class_2754.method_11850("vertical_direction",
            class_2350.field_11036, class_2350.field_11033);
    /**
     * Holds only the six straight shapes, while Minecraft's rail shape property also has the four
     * curved ones.
     */
    public static final class_2754<class_2768> RAIL_SHAPE = class_2754.method_11850("shape",
            class_2768.field_12665, class_2768.field_12674, class_2768.field_12667, class_2768.field_12666,
            class_2768.field_12670, class_2768.field_12668);
    public static final class_2754<class_3708> ATTACHMENT = class_2754.method_11850("attachment",
            class_3708.field_17098, class_3708.field_17099, class_3708.field_17100, class_3708.field_17101);
    public static final class_2746 HAS_BOOK = class_2746.method_11825("has_book");
    public static final class_2746 HANGING = class_2746.method_11825("hanging");
    public static final class_2746 OPEN = class_2746.method_11825("open");
    public static final class_2746 POWERED = class_2746.method_11825("powered");
    public static final class_2758 BITES = class_2758.method_11867("bites", 0, 6);
    public static final class_2758 STAGE = class_2758.method_11867("stage", 0, 1);
    public static final class_2758 AGE_7 = class_2758.method_11867("age", 0, 7);
    public static final class_2758 AGE_15 = class_2758.method_11867("age", 0, 15);
    public static final class_2758 AGE_3 = class_2758.method_11867("age", 0, 3);
    public static final class_2758 LEVEL_15 = class_2758.method_11867("level", 0, 15);
    public static final class_2758 MOISTURE = class_2758.method_11867("moisture", 0, 7);
    public static final class_2758 LAYERS = class_2758.method_11867("layers", 1, 8);
    public static final class_2758 CANDLES = class_2758.method_11867("candles", 1, 4);
    public static final class_2746 NORTH = class_2746.method_11825("north");
    public static final class_2746 EAST = class_2746.method_11825("east");
    public static final class_2746 SOUTH = class_2746.method_11825("south");
    public static final class_2746 WEST = class_2746.method_11825("west");
    public static final class_2746 UP = class_2746.method_11825("up");
    public static final class_2746 DOWN = class_2746.method_11825("down");
}
