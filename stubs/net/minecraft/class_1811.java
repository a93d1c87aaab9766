// Stand-in for item.RangedWeaponItem (Minecraft 1.21.11); just enough for the mod to compile and run here.
package net.minecraft;

public abstract class class_1811 extends class_1792 {
    /** shootAll: fire projectiles (HEAD) */
    public void method_57393(class_3218 arg0, class_1309 arg1, class_1268 arg2, class_1799 arg3, java.util.List<class_1799> arg4, float arg5, float arg6, boolean arg7, class_1309 arg8) {
        throw new UnsupportedOperationException("stand-in");
    }
}
