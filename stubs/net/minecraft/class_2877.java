// Stand-in for Minecraft's UpdateSignC2SPacket: new text for one side of a sign.
package net.minecraft;

public class class_2877 implements class_2596<Object> {
    private final class_2338 pos;
    private final boolean front;
    private final String[] lines;

    public class_2877(class_2338 pos, boolean front, String... lines) {
        this.pos = pos;
        this.front = front;
        this.lines = lines.clone();
    }

    public class_2338 method_12510() {
        return pos;
    }

    public boolean method_49751() {
        return front;
    }

    public String[] lines() {
        return lines.clone();
    }
}
