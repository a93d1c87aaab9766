// Stand-in for Minecraft's SignedMessage: a chat message as the player typed it.
package net.minecraft;

public final class class_7471 {
    private final String content;

    public class_7471(String content) {
        this.content = content;
    }

    public String method_44862() {
        return content;
    }

    public class_2561 method_46291() {
        return class_2561.method_43470(content);
    }
}
