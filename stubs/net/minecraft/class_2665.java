// Stand-in for Minecraft's PistonBlock: 1.21 "PistonBaseBlock"; mixin target.
package net.minecraft;

public class class_2665 extends class_2248 {
    public boolean method_11481(class_1937 arg0, class_2338 arg1, class_2350 arg2, boolean arg3) {
        // Always throws, where Minecraft's piston moves the blocks.
        throw new UnsupportedOperationException("stand-in");
    }
}
