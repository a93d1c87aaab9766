// Stand-in for util.ActionResult (Minecraft 1.21.11): an interface with record results; the constants are compared by identity.
package net.minecraft;

public interface class_1269 {
    /** PASS. */
    public static class_1269.class_9859 field_5811 = new class_9859();
    /** SUCCESS. */
    public static class_1269.class_9860 field_5812 = new class_9860();
    /** SUCCESS_SERVER: a separate instance from SUCCESS. */
    public static class_1269.class_9860 field_52422 = new class_9860();

    public record class_9859() implements class_1269 {
    }

    /**
     * Records without fields are all equal, so equals cannot tell SUCCESS from SUCCESS_SERVER
     * here. In the game they hold different swing sources and are not equal.
     */
    public record class_9860() implements class_1269 {
    }
}
