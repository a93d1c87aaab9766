// Stand-in for Minecraft's NbtIo: writes a compound as gzip-compressed binary NBT and reads it back.
package net.minecraft;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class class_2507 {
    /** writeCompressed: root compound with an empty name, in the game's tag layout; closes the stream like the game does */
    public static void method_10634(class_2487 compound, OutputStream stream) throws IOException {
        try (DataOutputStream output = new DataOutputStream(new GZIPOutputStream(stream))) {
            output.writeByte(type(compound));
            output.writeUTF("");
            write(output, compound);
        }
    }

    /** readCompressed: the root compound that method_10634 wrote; any other root is an IOException */
    public static class_2487 method_10629(InputStream stream, class_2505 tracker) throws IOException {
        // Unlike the game's readCompressed, this neither closes the stream nor uses the tracker,
        // so nesting depth has no cap here; the game caps depth even with the unlimited tracker.
        DataInputStream input = new DataInputStream(new GZIPInputStream(stream));
        int type = input.readByte();
        input.readUTF();
        if (type != 10) {
            throw new IOException("Root tag must be a compound, not type " + type);
        }
        return (class_2487) read(input, type);
    }

    /**
     * The game also reads shorts and byte, int and long arrays, which throw here as unknown types.
     */
    private static class_2520 read(DataInputStream input, int type) throws IOException {
        return switch (type) {
            // Any byte tag becomes a Boolean here, so a stored byte of 5 reads back as true and is
            // rewritten as 1; the game keeps the byte's value.
            case 1 -> new class_2487.Value(input.readByte() != 0);
            case 3 -> new class_2487.Value(input.readInt());
            case 4 -> new class_2487.Value(input.readLong());
            case 5 -> new class_2487.Value(input.readFloat());
            case 6 -> new class_2487.Value(input.readDouble());
            case 8 -> new class_2487.Value(input.readUTF());
            case 9 -> {
                class_2499 list = new class_2499();
                int itemType = input.readByte();
                for (int size = input.readInt(); list.size() < size; ) {
                    list.add(read(input, itemType));
                }
                yield list;
            }
            case 10 -> {
                class_2487 compound = new class_2487();
                for (int entryType = input.readByte(); entryType != 0; entryType = input.readByte()) {
                    compound.method_10566(input.readUTF(), read(input, entryType));
                }
                yield compound;
            }
            default -> throw new IOException("Unknown tag type " + type);
        };
    }

    private static int type(class_2520 element) {
        if (element instanceof class_2487) {
            return 10;
        }
        if (element instanceof class_2499) {
            return 9;
        }
        Object value = ((class_2487.Value) element).value();
        if (value instanceof Boolean) {
            return 1;
        }
        if (value instanceof Integer) {
            return 3;
        }
        if (value instanceof Long) {
            return 4;
        }
        if (value instanceof Float) {
            return 5;
        }
        return value instanceof Double ? 6 : 8;
    }

    private static void write(DataOutputStream output, class_2520 element) throws IOException {
        if (element instanceof class_2487 compound) {
            for (Map.Entry<String, class_2520> entry : compound.entries.entrySet()) {
                output.writeByte(type(entry.getValue()));
                output.writeUTF(entry.getKey());
                write(output, entry.getValue());
            }
            output.writeByte(0);
        } else if (element instanceof class_2499 list) {
            // An empty list is written with the end-tag type, as in the game.
            output.writeByte(list.isEmpty() ? 0 : type(list.get(0)));
            output.writeInt(list.size());
            for (class_2520 item : list) {
                write(output, item);
            }
        } else {
            Object value = ((class_2487.Value) element).value();
            if (value instanceof Boolean flag) {
                output.writeByte(flag ? 1 : 0);
            } else if (value instanceof Integer number) {
                output.writeInt(number);
            } else if (value instanceof Long number) {
                output.writeLong(number);
            } else if (value instanceof Float number) {
                output.writeFloat(number);
            } else if (value instanceof Double number) {
                output.writeDouble(number);
            } else {
                output.writeUTF((String) value);
            }
        }
    }
}
