// Stand-in for server.network.ServerPlayerEntity (Minecraft 1.21.11); just enough for the mod to compile and run here.
package net.minecraft;

public class class_3222 extends class_1657 {
    /** networkHandler: connection (sendPacket) */
    public class_3244 field_13987;
    /** getServerWorld: player's server world (Yarn 1.21.3 name; 30 call sites) */
    public class_3218 method_51469() {
        throw new UnsupportedOperationException("stand-in");
    }
    /** getCommandSource: command source for this player (wrapped in FabricPlatformSender) */
    public class_2168 method_64396() {
        throw new UnsupportedOperationException("stand-in");
    }
}
