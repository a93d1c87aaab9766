// Stand-in for network.packet.CustomPayload (Minecraft 1.21.11); just enough for the mod to compile and run here.
package net.minecraft;

public interface class_8710 {
    /** getId: payload id (overridden by mod records) */
    class_8710.class_9154<? extends class_8710> method_56479();

    public record class_9154<T extends class_8710>(class_2960 id) {
    }

    public record class_9155<B, T extends class_8710>() {
    }
}
