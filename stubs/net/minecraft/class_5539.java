// Stand-in for Minecraft's HeightLimitView: the world's height bounds.
package net.minecraft;

public interface class_5539 {
    int method_31600();

    int method_31607();
}
