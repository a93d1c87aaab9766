// Stand-in for screen.ScreenHandler (Minecraft 1.21.11); just enough for the mod to compile and run here.
package net.minecraft;

public abstract class class_1703 {
    /** slots: slot list */
    public class_2371<class_1735> field_7761;
    /** syncId: container id */
    public int field_7763;
    /** onSlotClick: slot click (HEAD) */
    public void method_7593(int arg0, int arg1, class_1713 arg2, class_1657 arg3) {
        throw new UnsupportedOperationException("stand-in");
    }
    /** onButtonClick: button click (mixin target on LecternScreenHandler) */
    public boolean method_7604(class_1657 arg0, int arg1) {
        throw new UnsupportedOperationException("stand-in");
    }
}
