// Stand-in for Minecraft's ServerCommandSource: who runs a command, where, and with what level.
package net.minecraft;

import net.minecraft.server.MinecraftServer;

public class class_2168 implements class_2172 {
    private final class_2165 output;
    private final class_243 position;
    private final class_3218 world;
    private final int level;
    private final String name;
    private final MinecraftServer server;
    private final class_1297 entity;

    public class_2168(class_2165 output, class_243 position, class_3218 world, int level, String name,
            MinecraftServer server, class_1297 entity) {
        this.output = output;
        this.position = position;
        this.world = world;
        this.level = level;
        this.name = name;
        this.server = server;
        this.entity = entity;
    }

    public String method_9214() {
        return name;
    }

    public void method_45068(class_2561 message) {
        // Always passed on here; Minecraft drops it for silent sources or outputs without
        // feedback.
        output.method_43496(message);
    }

    public class_3222 method_44023() {
        return entity instanceof class_3222 player ? player : null;
    }

    public boolean method_43737() {
        return entity instanceof class_3222;
    }

    public class_3218 method_9225() {
        return world;
    }

    public class_243 method_9222() {
        return position;
    }

    public MinecraftServer method_9211() {
        return server;
    }

    public boolean method_9259(int required) {
        return level >= required;
    }

    @Override
    public PermissionSet method_75037() {
        return permission -> level >= permission.level();
    }
}
