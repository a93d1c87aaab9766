// Stand-in for Minecraft's WorldView: a read-only view of a world.
package net.minecraft;

public interface class_4538 extends class_1922, class_5539 {
    boolean method_8608();

    boolean method_22340(class_2338 pos);

    class_5455 method_30349();
}
