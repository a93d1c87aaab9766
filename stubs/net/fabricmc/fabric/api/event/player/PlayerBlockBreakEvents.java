// Stand-in for net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents (net.fabricmc.fabric.api.event.player); just enough for the mod to compile and run here.
package net.fabricmc.fabric.api.event.player;

public final class PlayerBlockBreakEvents {
    /** BEFORE: return false cancels */
    public static final net.fabricmc.fabric.api.event.Event<net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents.Before> BEFORE = null; // TODO
    /** AFTER: logs block_break */
    public static final net.fabricmc.fabric.api.event.Event<net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents.After> AFTER = null; // TODO

  public interface After {
        /** afterBlockBreak: after break */
        void afterBlockBreak(net.minecraft.class_1937 arg0, net.minecraft.class_1657 arg1, net.minecraft.class_2338 arg2, net.minecraft.class_2680 arg3, net.minecraft.class_2586 arg4);
    }

  public interface Before {
        /** beforeBlockBreak: blockEntity nullable */
        boolean beforeBlockBreak(net.minecraft.class_1937 arg0, net.minecraft.class_1657 arg1, net.minecraft.class_2338 arg2, net.minecraft.class_2680 arg3, net.minecraft.class_2586 arg4);
    }
}
