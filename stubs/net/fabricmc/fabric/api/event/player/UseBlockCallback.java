// Stand-in for net.fabricmc.fabric.api.event.player.UseBlockCallback (net.fabricmc.fabric.api.event.player); just enough for the mod to compile and run here.
package net.fabricmc.fabric.api.event.player;

public interface UseBlockCallback {
    /** EVENT: event */
    public static net.fabricmc.fabric.api.event.Event<net.fabricmc.fabric.api.event.player.UseBlockCallback> EVENT = null; // TODO
    /** interact: placement capture / inspect */
    net.minecraft.class_1269 interact(net.minecraft.class_1657 arg0, net.minecraft.class_1937 arg1, net.minecraft.class_1268 arg2, net.minecraft.class_3965 arg3);
}
