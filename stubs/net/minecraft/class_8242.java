// Stand-in for Minecraft's SignText: one side of a sign (4 lines, dye colour, glowing); immutable like the game's.
package net.minecraft;

public final class class_8242 {
    private final class_2561[] messages;
    private final class_1767 color;
    private final boolean glowing;

    /** Blank lines, black, not glowing. */
    public class_8242() {
        this(new class_2561[] { class_2561.method_43473(), class_2561.method_43473(), class_2561.method_43473(), class_2561.method_43473() },
                class_1767.field_7963, false);
    }

    private class_8242(class_2561[] messages, class_1767 color, boolean glowing) {
        this.messages = messages;
        this.color = color;
        this.glowing = glowing;
    }

    /** getMessage: no chat filter here, so the filtered line is the line itself */
    public class_2561 method_49859(int line, boolean filtered) {
        return messages[line];
    }

    public class_1767 method_49872() {
        return color;
    }

    public boolean method_49856() {
        return glowing;
    }

    public class_8242 method_49857(int line, class_2561 message) {
        class_2561[] copy = messages.clone();
        copy[line] = message;
        return new class_8242(copy, color, glowing);
    }

    public class_8242 method_49862(class_1767 color) {
        return new class_8242(messages, color, glowing);
    }

    public class_8242 method_49867(boolean glowing) {
        return new class_8242(messages, color, glowing);
    }

    class_2487 toNbt() {
        class_2499 lines = new class_2499();
        for (class_2561 message : messages) {
            // Plain strings here; Minecraft encodes each line as a text component.
            lines.add(new class_2487.Value(message.getString()));
        }
        class_2487 nbt = new class_2487();
        nbt.method_10566("messages", lines);
        nbt.method_10582("color", color.method_15434());
        nbt.method_10556("has_glowing_text", glowing);
        return nbt;
    }
}
