// Stand-in for Minecraft's BoneMealItem; growth itself is not simulated here.
package net.minecraft;

public class class_1752 extends class_1792 {
    public static boolean method_7720(class_1799 stack, class_1937 world, class_2338 pos) {
        // Always throws here, unlike Minecraft, which tries to fertilize the block.
        throw new UnsupportedOperationException("stand-in");
    }

    public static boolean method_7719(class_1799 stack, class_1937 world, class_2338 pos, class_2350 side) {
        throw new UnsupportedOperationException("stand-in");
    }

    @Override
    public class_1269 method_7884(class_1838 arg0) {
        return super.method_7884(arg0);
    }
}
