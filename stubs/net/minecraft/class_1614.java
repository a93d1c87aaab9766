// Stand-in for SilverfishEntity (Minecraft 1.21.11); just enough for the mod to compile and run here.
package net.minecraft;

public class class_1614 extends class_1588 {

  public static class class_1615 extends class_1352 {
    }

  public static class class_1616 extends class_1352 {
    }
}
