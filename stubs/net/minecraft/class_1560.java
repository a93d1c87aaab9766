// Stand-in for EndermanEntity (Minecraft 1.21.11); just enough for the mod to compile and run here.
package net.minecraft;

public class class_1560 extends class_1588 {

  public static class class_1561 extends class_1352 {
    }

  public static class class_1563 extends class_1352 {
    }
}
