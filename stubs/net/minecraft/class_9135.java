// Stand-in for network.codec.PacketCodecs (Minecraft 1.21.11); just enough for the mod to compile and run here.
package net.minecraft;

public interface class_9135 {
    /** BYTE_ARRAY: byte[] codec (real type PacketCodec<io.netty.buffer.ByteBuf, byte[]>) */
    public static class_9139<class_2540, byte[]> field_48987 = null; // TODO
}
