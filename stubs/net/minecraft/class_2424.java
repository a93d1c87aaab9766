// Stand-in for Minecraft's NetherPortal: 1.21 "PortalShape"; mixin target.
package net.minecraft;

public class class_2424 {
    public class_2338 field_11316;
    public class_2350 field_11314;
    public int field_11312;
    public int field_11311;
    public void method_10363(class_1936 arg0) {
        throw new UnsupportedOperationException("stand-in");
    }
}
