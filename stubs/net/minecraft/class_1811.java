// Stand-in for Minecraft's RangedWeaponItem (bows and crossbows); shooting is not simulated here.
package net.minecraft;

import java.util.List;

public abstract class class_1811 extends class_1792 {
    public void method_57393(class_3218 world, class_1309 shooter, class_1268 hand, class_1799 stack, List<class_1799> projectiles,
            float speed, float divergence, boolean critical, class_1309 target) {
        throw new UnsupportedOperationException("stand-in");
    }
}
