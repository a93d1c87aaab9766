// Stand-in for FoxEntity (Minecraft 1.21.11); just enough for the mod to compile and run here.
package net.minecraft;

public class class_4019 extends class_1314 {

  public static class class_4025 {
        /** pickSweetBerries: harvest sweet berries (wraps World.setBlockState) */
        public void method_33587(class_2680 arg0) {
            throw new UnsupportedOperationException("stand-in");
        }
    }
}
