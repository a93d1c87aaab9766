// Stand-in for server.PlayerManager (Minecraft 1.21.11); just enough for the mod to compile and run here.
package net.minecraft;

public abstract class class_3324 {
    /** getPlayerList: online players */
    public java.util.List<class_3222> method_14571() {
        throw new UnsupportedOperationException("stand-in");
    }
    /** getPlayer: player by name or null */
    public class_3222 method_14566(String arg0) {
        throw new UnsupportedOperationException("stand-in");
    }
}
