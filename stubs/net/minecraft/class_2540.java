// Stand-in for Minecraft's PacketByteBuf: a growable byte buffer written and read in order.
package net.minecraft;

import java.io.ByteArrayOutputStream;

public class class_2540 {
    private final ByteArrayOutputStream written = new ByteArrayOutputStream();
    private byte[] readable = new byte[0];
    private int readIndex;

    public void writeBytes(byte[] bytes) {
        written.writeBytes(bytes);
    }

    /**
     * Returns a byte array here; the game's readBytes(int) returns a new buffer instead.
     */
    public byte[] readBytes(int length) {
        if (readable.length != written.size()) {
            readable = written.toByteArray();
        }
        if (readIndex + length > readable.length) {
            throw new IndexOutOfBoundsException("Not enough bytes in the buffer");
        }
        byte[] bytes = java.util.Arrays.copyOfRange(readable, readIndex, readIndex + length);
        readIndex += length;
        return bytes;
    }
}
