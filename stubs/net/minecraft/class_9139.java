// Stand-in for network.codec.PacketCodec (Minecraft 1.21.11); just enough for the mod to compile and run here.
package net.minecraft;

public interface class_9139<B, V> {
    /** tuple: one-field record codec (BYTE_ARRAY, Payload::data, Payload::new) */
    static <B, C, T1> class_9139<B, C> method_56434(class_9139<? super B, T1> arg0, java.util.function.Function<C, T1> arg1, java.util.function.Function<T1, C> arg2) {
        throw new UnsupportedOperationException("stand-in");
    }
}
