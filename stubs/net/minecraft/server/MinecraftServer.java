// Stand-in for net.minecraft.server.MinecraftServer (Minecraft 1.21.11); just enough for the mod to compile and run here.
package net.minecraft.server;

public abstract class MinecraftServer implements java.util.concurrent.Executor, net.minecraft.class_2165 {
    /** execute: Executor.execute: run task on server thread (queued) */
    public void execute(Runnable arg0) {
        throw new UnsupportedOperationException("stand-in");
    }
    /** getWorlds: all worlds */
    public java.lang.Iterable<net.minecraft.class_3218> method_3738() {
        throw new UnsupportedOperationException("stand-in");
    }
    /** getWorld: world by key or null */
    public net.minecraft.class_3218 method_3847(net.minecraft.class_5321<net.minecraft.class_1937> arg0) {
        throw new UnsupportedOperationException("stand-in");
    }
    /** getPlayerManager: player list */
    public net.minecraft.class_3324 method_3760() {
        throw new UnsupportedOperationException("stand-in");
    }
    /** getRegistryManager: immutable registries */
    public net.minecraft.class_5455.class_6890 method_30611() {
        throw new UnsupportedOperationException("stand-in");
    }
    /** getServerPort: port (status text) */
    public int method_3756() {
        throw new UnsupportedOperationException("stand-in");
    }
}
