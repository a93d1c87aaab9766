// Stand-in for Minecraft's ItemTags: the item tags the mod asks about (bound in class_1802).
package net.minecraft;

public class class_3489 {
    public static final class_6862<class_1792> field_26989 = class_6862.method_40092(class_7924.field_41197, class_2960.method_60656("candles"));
    public static final class_6862<class_1792> field_42615 = class_6862.method_40092(class_7924.field_41197, class_2960.method_60656("shovels"));
}
