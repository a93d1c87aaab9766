// Stand-in for server.command.ServerCommandSource (Minecraft 1.21.11); just enough for the mod to compile and run here.
package net.minecraft;

public class class_2168 implements class_2172 {
    /** getName: source name ("Server" for console) */
    public String method_9214() {
        throw new UnsupportedOperationException("stand-in");
    }
    /** sendMessage: send feedback text */
    public void method_45068(class_2561 arg0) {
        throw new UnsupportedOperationException("stand-in");
    }
    /** getPlayer: player or null */
    public class_3222 method_44023() {
        throw new UnsupportedOperationException("stand-in");
    }
    /** isExecutedByPlayer: player source */
    public boolean method_43737() {
        throw new UnsupportedOperationException("stand-in");
    }
    /** getWorld: source world */
    public class_3218 method_9225() {
        throw new UnsupportedOperationException("stand-in");
    }
    /** getPosition: source position */
    public class_243 method_9222() {
        throw new UnsupportedOperationException("stand-in");
    }
    /** getServer: server */
    public net.minecraft.server.MinecraftServer method_9211() {
        throw new UnsupportedOperationException("stand-in");
    }
    /** hasPermissionLevel: REFLECTION ONLY (base adapter, level 2); removed in 1.21.11 */
    public boolean method_9259(int arg0) {
        throw new UnsupportedOperationException("stand-in");
    }
}
