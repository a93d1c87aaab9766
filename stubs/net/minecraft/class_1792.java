// Stand-in for item.Item (Minecraft 1.21.11); just enough for the mod to compile and run here.
package net.minecraft;

public class class_1792 implements class_1935 {
    /** use: right-click air (mixin target on FireworkRocketItem) */
    public class_1269 method_7836(class_1937 arg0, class_1657 arg1, class_1268 arg2) {
        throw new UnsupportedOperationException("stand-in");
    }
    /** useOnBlock: right-click block (mixin target on BoneMealItem, FireworkRocketItem) */
    public class_1269 method_7884(class_1838 arg0) {
        throw new UnsupportedOperationException("stand-in");
    }
}
