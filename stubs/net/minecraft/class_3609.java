// Stand-in for fluid.FlowableFluid (Minecraft 1.21.11); just enough for the mod to compile and run here.
package net.minecraft;

public abstract class class_3609 extends class_3611 {
    /** flow: spread into neighbour (wraps setBlockState and tryFillWithFluid) */
    public void method_15745(class_1936 arg0, class_2338 arg1, class_2680 arg2, class_2350 arg3, class_3610 arg4) {
        throw new UnsupportedOperationException("stand-in");
    }
}
