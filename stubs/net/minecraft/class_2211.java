// Stand-in for Minecraft's BambooBlock: 1.21 "BambooStalkBlock"; mixin target.
package net.minecraft;

public class class_2211 extends class_2248 {
    public void method_9385(class_2680 arg0, class_1937 arg1, class_2338 arg2, class_5819 arg3, int arg4) {
        throw new UnsupportedOperationException("stand-in");
    }
}
