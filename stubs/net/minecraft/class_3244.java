// Stand-in for Minecraft's ServerPlayNetworkHandler: the player's connection; keeps what it sent.
package net.minecraft;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class class_3244 {
    public class_3222 field_14140;
    /** Packets and payloads sent to the client, oldest first. */
    public final List<Object> sent = new CopyOnWriteArrayList<>();

    public class_3244(class_3222 player) {
        this.field_14140 = player;
    }

    public void method_14364(class_2596<?> packet) {
        sent.add(packet);
    }

    public void method_44155(class_7471 message) {
    }

    public void method_43667(class_7472 packet) {
    }

    public void method_58580(class_9449 packet) {
    }

    /**
     * Ignores the packet, while Minecraft's handler writes the lines onto the sign.
     */
    public void method_31282(class_2877 packet, List<class_5837> lines) {
    }
}
