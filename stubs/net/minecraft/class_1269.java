// Stand-in for util.ActionResult (Minecraft 1.21.11); just enough for the mod to compile and run here.
package net.minecraft;

public interface class_1269 {
    /** PASS: reflective; "do nothing" result returned by most callbacks */
    public static class_1269.class_9859 field_5811 = null; // TODO
    /** SUCCESS: reflective fallback success */
    public static class_1269.class_9860 field_5812 = null; // TODO
    /** SUCCESS_SERVER: reflective preferred success (cancels interaction while inspecting) */
    public static class_1269.class_9860 field_52422 = null; // TODO

    public record class_9859() implements class_1269 {
    }

    public record class_9860() implements class_1269 {
    }
}
