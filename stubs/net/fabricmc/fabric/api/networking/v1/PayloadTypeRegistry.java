// Stand-in for net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry (net.fabricmc.fabric.api.networking.v1); just enough for the mod to compile and run here.
package net.fabricmc.fabric.api.networking.v1;

public interface PayloadTypeRegistry<B> {
    /** playC2S: client->server registry */
    static net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry<net.minecraft.class_9129> playC2S() {
        throw new UnsupportedOperationException("stand-in");
    }
    /** playS2C: server->client registry */
    static net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry<net.minecraft.class_9129> playS2C() {
        throw new UnsupportedOperationException("stand-in");
    }
    /** register: register id+codec */
    default <T extends net.minecraft.class_8710> net.minecraft.class_8710.class_9155<? super B, T> register(net.minecraft.class_8710.class_9154<T> arg0, net.minecraft.class_9139<? super B, T> arg1) {
        throw new UnsupportedOperationException("stand-in");
    }
}
