// Stand-in for server.command.CommandOutput (Minecraft 1.21.11); just enough for the mod to compile and run here.
package net.minecraft;

public interface class_2165 {
    /** sendMessage: console message (on MinecraftServer) */
    default void method_43496(class_2561 arg0) {
        throw new UnsupportedOperationException("stand-in");
    }
}
