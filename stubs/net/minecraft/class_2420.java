// Stand-in for Minecraft's MushroomPlantBlock: mixin target.
package net.minecraft;

public class class_2420 extends class_2248 {
    public boolean method_10349(class_3218 arg0, class_2338 arg1, class_2680 arg2, class_5819 arg3) {
        throw new UnsupportedOperationException("stand-in");
    }
}
