// Stand-in for Minecraft's DamageSource: a message id with the direct and the attacking entity.
package net.minecraft;

public class class_1282 {
    private final String name;
    private final class_1297 source;
    private final class_1297 attacker;

    public class_1282(String name, class_1297 source, class_1297 attacker) {
        this.name = name;
        this.source = source;
        this.attacker = attacker;
    }

    // Readable factories for the sources the game builds, with the game's message ids.
    public static class_1282 generic() {
        return new class_1282("generic", null, null);
    }

    public static class_1282 genericKill() {
        return new class_1282("genericKill", null, null);
    }

    public static class_1282 inFire() {
        return new class_1282("inFire", null, null);
    }

    public static class_1282 playerAttack(class_1657 player) {
        return new class_1282("player", player, player);
    }

    public static class_1282 mobAttack(class_1309 mob) {
        return new class_1282("mob", mob, mob);
    }

    public static class_1282 arrow(class_1297 arrow, class_1297 owner) {
        return new class_1282("arrow", arrow, owner);
    }

    /** As in the game, an explosion with a known cause gets the "explosion.player" id. */
    public static class_1282 explosion(class_1297 source, class_1297 attacker) {
        return new class_1282(source != null && attacker != null ? "explosion.player" : "explosion", source, attacker);
    }

    /**
     * This checks the message id. The game checks the explosion damage-type tag instead.
     */
    boolean isExplosion() {
        return name.startsWith("explosion");
    }

    public String method_5525() {
        return name;
    }

    public class_1297 method_5526() {
        return source;
    }

    public class_1297 method_5529() {
        return attacker;
    }
}
