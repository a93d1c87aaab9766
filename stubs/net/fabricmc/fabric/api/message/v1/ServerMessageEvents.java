// Stand-in for net.fabricmc.fabric.api.message.v1.ServerMessageEvents (net.fabricmc.fabric.api.message.v1); just enough for the mod to compile and run here.
package net.fabricmc.fabric.api.message.v1;

public final class ServerMessageEvents {
    /** CHAT_MESSAGE: chat logging */
    public static final net.fabricmc.fabric.api.event.Event<net.fabricmc.fabric.api.message.v1.ServerMessageEvents.ChatMessage> CHAT_MESSAGE = null; // TODO

  public interface ChatMessage {
        /** onChatMessage: broadcast chat */
        void onChatMessage(net.minecraft.class_7471 arg0, net.minecraft.class_3222 arg1, net.minecraft.class_2556.class_7602 arg2);
    }
}
