/*
 * Platform-neutral view of a command sender. Implementers must supply name(),
 * hasPermission(String) and sendMessage. The defaults describe a sender with no position: not a
 * player or command block, world "world", no location, and teleport refused.
 */
package net.coreprotect.platform;

public interface PlatformSender {

    String name();

    boolean hasPermission(String permission);

    default boolean hasPermission(String permission, boolean defaultValue) {
        // This default ignores defaultValue and defers entirely to the single-argument check.
        return hasPermission(permission);
    }

    void sendMessage(String message);

    default void sendComponent(String message) {
        sendMessage(message);
    }

    default String identity() {
        return name();
    }

    default String worldName() {
        return "world";
    }

    default PlatformLocation location() {
        return null;
    }

    default boolean isPlayer() {
        return false;
    }

    default boolean isCommandBlock() {
        return false;
    }

    default boolean hasLocationOrigin() {
        return isPlayer() || isCommandBlock();
    }

    default boolean teleport(String worldName, double x, double y, double z) {
        return false;
    }
}
