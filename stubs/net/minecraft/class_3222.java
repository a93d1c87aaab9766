// Stand-in for Minecraft's ServerPlayerEntity: a connected player with a command source and an inbox.
package net.minecraft;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.mojang.authlib.GameProfile;
import net.minecraft.server.MinecraftServer;

public class class_3222 extends class_1657 implements class_2165 {
    public class_3244 field_13987;
    private final MinecraftServer server;
    private final List<String> messages = new CopyOnWriteArrayList<>();
    private int permissionLevel = 4;

    public class_3222(MinecraftServer server, class_3218 world, GameProfile profile) {
        super(world, profile);
        this.server = server;
        this.field_13987 = new class_3244(this);
    }

    /**
     * The player's world. Generic so that the mod's {@code method_51469() instanceof class_3218}
     * checks still compile on Java 17, which rejects an instanceof that can never fail.
     */
    @SuppressWarnings("unchecked")
    public <W extends class_1937> W method_51469() {
        return (W) method_73183();
    }

    public class_2168 method_64396() {
        return new class_2168(this, new class_243(method_23317(), method_23318(), method_23321()), method_51469(),
                permissionLevel, method_7334().name(), server, this);
    }

    /** A fatal hit makes the player die and come straight back with full health, still online. */
    @Override
    public boolean method_64397(class_3218 world, class_1282 source, float amount) {
        // No armour, resistance or invulnerability time lowers the amount, unlike Minecraft's
        // damage.
        if (amount < method_6032()) {
            setHealth(method_6032() - amount);
            return true;
        }
        method_6078(source);
        setHealth(20.0F);
        return true;
    }

    /** Operator level of this player (4 by default: the start makes every player an operator). */
    public void setPermissionLevel(int permissionLevel) {
        this.permissionLevel = permissionLevel;
    }

    @Override
    public void method_43496(class_2561 message) {
        messages.add(message.getString());
        server.print("[to " + method_7334().name() + "] " + message.getString());
    }

    /** Plain text of every message this player was sent. */
    public List<String> messages() {
        return messages;
    }

    @Override
    public void method_5773() {
        super.method_5773();
    }

    @Override
    public class_1542 method_7329(class_1799 arg0, boolean arg1, boolean arg2) {
        return super.method_7329(arg0, arg1, arg2);
    }
}
