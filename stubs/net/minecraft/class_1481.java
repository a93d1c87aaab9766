// Stand-in for TurtleEntity (Minecraft 1.21.11); just enough for the mod to compile and run here.
package net.minecraft;

public class class_1481 extends class_1314 {

  public static class class_1485 extends class_1352 {
    }
}
