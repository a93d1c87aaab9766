// Stand-in for Minecraft's Fluids: the registered fluid types.
package net.minecraft;

public class class_3612 {
    public static final class_3611 field_15906 = class_7923.field_41173.register("minecraft:empty", new class_3611() {
        @Override
        public class_3610 still() {
            return new class_3610(this, 0, false);
        }
    });
    public static final class_3609 WATER = pair("water");
    public static final class_3609 LAVA = pair("lava");

    private static class_3609 pair(String name) {
        class_3609 still = new class_3609(true);
        class_3609 flowing = new class_3609(false);
        for (class_3609 fluid : new class_3609[] { still, flowing }) {
            fluid.stillFluid = still;
            fluid.flowingFluid = flowing;
        }
        class_7923.field_41173.register("minecraft:" + name, still);
        class_7923.field_41173.register("minecraft:flowing_" + name, flowing);
        return still;
    }
}
