// Stand-in for Minecraft's CaveVines: cave-vine berry logic (mixin target is an interface).
package net.minecraft;

public interface class_5803 {
    /**
     * Throws here; Minecraft picks the berries.
     */
    static class_1269 method_33619(class_1297 arg0, class_2680 arg1, class_1937 arg2, class_2338 arg3) {
        throw new UnsupportedOperationException("stand-in");
    }
}
