// Stand-in for net.fabricmc.fabric.api.event.player.AttackBlockCallback (net.fabricmc.fabric.api.event.player); just enough for the mod to compile and run here.
package net.fabricmc.fabric.api.event.player;

public interface AttackBlockCallback {
    /** EVENT: event */
    public static net.fabricmc.fabric.api.event.Event<net.fabricmc.fabric.api.event.player.AttackBlockCallback> EVENT = null; // TODO
    /** interact: inspect / fire punch; non-PASS cancels */
    net.minecraft.class_1269 interact(net.minecraft.class_1657 arg0, net.minecraft.class_1937 arg1, net.minecraft.class_1268 arg2, net.minecraft.class_2338 arg3, net.minecraft.class_2350 arg4);
}
