// Stand-in for entity.decoration.EndCrystalEntity (Minecraft 1.21.11); just enough for the mod to compile and run here.
package net.minecraft;

public class class_1511 extends class_1297 {
    /** shouldShowBottom: bedrock base shown */
    public boolean method_6836() {
        throw new UnsupportedOperationException("stand-in");
    }
}
