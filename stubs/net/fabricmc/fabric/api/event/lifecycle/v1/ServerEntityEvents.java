// Stand-in for net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents (net.fabricmc.fabric.api.event.lifecycle.v1); just enough for the mod to compile and run here.
package net.fabricmc.fabric.api.event.lifecycle.v1;

public final class ServerEntityEvents {
    /** ENTITY_LOAD: placed entities appear */
    public static final net.fabricmc.fabric.api.event.Event<net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents.Load> ENTITY_LOAD = null; // TODO

  public interface Load {
        /** onLoad: entity loaded into world */
        void onLoad(net.minecraft.class_1297 arg0, net.minecraft.class_3218 arg1);
    }
}
