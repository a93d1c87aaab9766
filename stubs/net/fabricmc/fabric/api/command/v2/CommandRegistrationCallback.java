// Stand-in for net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback (net.fabricmc.fabric.api.command.v2); just enough for the mod to compile and run here.
package net.fabricmc.fabric.api.command.v2;

public interface CommandRegistrationCallback {
    /** EVENT: event */
    public static net.fabricmc.fabric.api.event.Event<net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback> EVENT = null; // TODO
    /** register: register /co /core /coreprotect */
    void register(com.mojang.brigadier.CommandDispatcher<net.minecraft.class_2168> arg0, net.minecraft.class_7157 arg1, net.minecraft.class_2170.class_5364 arg2);
}
