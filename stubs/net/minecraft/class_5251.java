// Stand-in for text.TextColor (Minecraft 1.21.11); just enough for the mod to compile and run here.
package net.minecraft;

public final class class_5251 {
    /** fromRgb: from 0xRRGGBB */
    public static class_5251 method_27717(int arg0) {
        throw new UnsupportedOperationException("stand-in");
    }
}
