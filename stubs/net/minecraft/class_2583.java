// Stand-in for Minecraft's Style: an immutable set of colour, decorations and click/hover events.
package net.minecraft;

/**
 * Keeps no insertion text or font, and equality is identity, while Minecraft's Style has both
 * fields and compares styles by value.
 */
public class class_2583 {
    public static final class_2583 field_24360 = new class_2583(null, null, null, null, null, null, null, null);

    // null means "not set", so a parent style can fill it in
    private final class_5251 color;
    private final Boolean bold;
    private final Boolean italic;
    private final Boolean underlined;
    private final Boolean strikethrough;
    private final Boolean obfuscated;
    private final class_2558 clickEvent;
    private final class_2568 hoverEvent;

    private class_2583(class_5251 color, Boolean bold, Boolean italic, Boolean underlined, Boolean strikethrough,
            Boolean obfuscated, class_2558 clickEvent, class_2568 hoverEvent) {
        this.color = color;
        this.bold = bold;
        this.italic = italic;
        this.underlined = underlined;
        this.strikethrough = strikethrough;
        this.obfuscated = obfuscated;
        this.clickEvent = clickEvent;
        this.hoverEvent = hoverEvent;
    }

    public class_2583 method_27703(class_5251 color) {
        return new class_2583(color, bold, italic, underlined, strikethrough, obfuscated, clickEvent, hoverEvent);
    }

    public class_2583 method_10977(class_124 formatting) {
        return method_27703(formatting == null || formatting.color == null ? null : class_5251.method_27717(formatting.color));
    }

    public class_2583 method_27706(class_124 formatting) {
        switch (formatting) {
            case field_1051:
                return new class_2583(color, bold, italic, underlined, strikethrough, true, clickEvent, hoverEvent);
            case field_1067:
                return new class_2583(color, true, italic, underlined, strikethrough, obfuscated, clickEvent, hoverEvent);
            case field_1055:
                return new class_2583(color, bold, italic, underlined, true, obfuscated, clickEvent, hoverEvent);
            case field_1073:
                return new class_2583(color, bold, italic, true, strikethrough, obfuscated, clickEvent, hoverEvent);
            case field_1056:
                return new class_2583(color, bold, true, underlined, strikethrough, obfuscated, clickEvent, hoverEvent);
            case field_1070:
                return field_24360;
            default:
                return method_10977(formatting);
        }
    }

    public class_2583 method_10958(class_2558 clickEvent) {
        return new class_2583(color, bold, italic, underlined, strikethrough, obfuscated, clickEvent, hoverEvent);
    }

    public class_2583 method_10949(class_2568 hoverEvent) {
        return new class_2583(color, bold, italic, underlined, strikethrough, obfuscated, clickEvent, hoverEvent);
    }

    // Values set here win; unset ones are taken from the parent.
    class_2583 withParent(class_2583 parent) {
        return new class_2583(color != null ? color : parent.color, bold != null ? bold : parent.bold,
            italic != null ? italic : parent.italic, underlined != null ? underlined : parent.underlined,
            strikethrough != null ? strikethrough : parent.strikethrough, obfuscated != null ? obfuscated : parent.obfuscated,
            clickEvent != null ? clickEvent : parent.clickEvent, hoverEvent != null ? hoverEvent : parent.hoverEvent);
    }

    /** getColor */
    public class_5251 method_10973() {
        return color;
    }

    /** isBold */
    public boolean method_10984() {
        return bold == Boolean.TRUE;
    }

    /** isItalic */
    public boolean method_10966() {
        return italic == Boolean.TRUE;
    }

    /** isUnderlined */
    public boolean method_10965() {
        return underlined == Boolean.TRUE;
    }

    /** isStrikethrough */
    public boolean method_10986() {
        return strikethrough == Boolean.TRUE;
    }

    /** isObfuscated */
    public boolean method_10987() {
        return obfuscated == Boolean.TRUE;
    }

    /** getClickEvent */
    public class_2558 method_10970() {
        return clickEvent;
    }

    /** getHoverEvent */
    public class_2568 method_10969() {
        return hoverEvent;
    }
}
