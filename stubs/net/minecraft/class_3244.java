// Stand-in for server.network.ServerPlayNetworkHandler (Minecraft 1.21.11); just enough for the mod to compile and run here.
package net.minecraft;

public class class_3244 {
    /** player: the connection's player (also read from Fabric callbacks) */
    public class_3222 field_14140;
    /** sendPacket: send packet (declared in ServerCommonNetworkHandler class_8609) */
    public void method_14364(class_2596<?> arg0) {
        throw new UnsupportedOperationException("stand-in");
    }
    /** handleDecoratedMessage: validated chat (HEAD) */
    public void method_44155(class_7471 arg0) {
        throw new UnsupportedOperationException("stand-in");
    }
    /** onCommandExecution: unsigned command packet (HEAD) */
    public void method_43667(class_7472 arg0) {
        throw new UnsupportedOperationException("stand-in");
    }
    /** onChatCommandSigned: signed command packet (HEAD) */
    public void method_58580(class_9449 arg0) {
        throw new UnsupportedOperationException("stand-in");
    }
    /** onSignUpdate: sign edit (HEAD/TAIL) */
    public void method_31282(class_2877 arg0, java.util.List<class_5837> arg1) {
        throw new UnsupportedOperationException("stand-in");
    }
}
