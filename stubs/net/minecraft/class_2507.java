// Stand-in for Minecraft's NbtIo: writes a compound as gzip-compressed binary NBT.
package net.minecraft;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;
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
