// Stand-in for Minecraft's PacketCodecs: a length-prefixed byte array codec.
package net.minecraft;

import java.nio.ByteBuffer;

public interface class_9135 {
    class_9139<class_2540, byte[]> field_48987 = new class_9139<>() {
        @Override
        public void encode(class_2540 buf, byte[] value) {
            // Always a fixed four-byte length prefix, unlike the game's VarInt prefix.
            buf.writeBytes(ByteBuffer.allocate(4).putInt(value.length).array());
            buf.writeBytes(value);
        }

        @Override
        public byte[] decode(class_2540 buf) {
            return buf.readBytes(ByteBuffer.wrap(buf.readBytes(4)).getInt());
        }
    };
}
