package net.coreprotect.event;

import java.util.Objects;

import net.coreprotect.platform.PlatformLocation;
import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;

/**
 * Fired before an entry is queued for the database, when the API is enabled. Listeners from other
 * mods may cancel the entry or change who it is logged for and where; the action, type and message
 * are for reading only.
 */
public final class CoreProtectPreLogEvent {

    /**
     * Every listener sees the event, including after an earlier one cancelled it, so a later
     * listener can undo the cancellation.
     */
    public static final Event<Listener> EVENT = EventFactory.createArrayBacked(Listener.class, listeners -> event -> {
        // Listeners run in registration order on the firing thread. An exception from one
        // propagates and skips the rest.
        for (Listener listener : listeners) {
            listener.onPreLog(event);
        }
    });

    private final Action action;
    private final int actionId;
    private final String type;
    private final String entityType;
    private final String message;
    private String user;
    private PlatformLocation location;
    private boolean cancelled;

    /**
     * The action id is the one stored in the entry's table (for example 0 break, 1 place), or -1
     * when the action has none. Type, entity type, message and location may be null.
     */
    public CoreProtectPreLogEvent(String user, PlatformLocation location, Action action, int actionId, String type,
            String entityType, String message) {
        // Checked here and in setUser, so getUser never returns null.
        this.user = Objects.requireNonNull(user, "user");
        // May be null from the start, as may type, entity type and message.
        this.location = location;
        this.action = Objects.requireNonNull(action, "action");
        this.actionId = actionId;
        this.type = type;
        this.entityType = entityType;
        this.message = message;
    }

    public String getUser() {
        return user;
    }

    /**
     * The user must not be null, since the entry is always logged for some user.
     */
    public void setUser(String user) {
        this.user = Objects.requireNonNull(user, "user");
    }

    public PlatformLocation getLocation() {
        return location;
    }

    /**
     * Null keeps the entry's original world and coordinates.
     */
    public void setLocation(PlatformLocation location) {
        // Unlike setUser, this has no null check.
        this.location = location;
    }

    public Action getAction() {
        return action;
    }

    public int getActionId() {
        return actionId;
    }

    public String getType() {
        return type;
    }

    public String getEntityType() {
        return entityType;
    }

    public String getMessage() {
        return message;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * Not one-way: any later listener may set it back to false.
     */
    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    @FunctionalInterface
    public interface Listener {
        void onPreLog(CoreProtectPreLogEvent event);
    }

    public enum Action {
        BLOCK_BREAK,
        BLOCK_PLACE,
        PLAYER_INTERACTION,
        PLAYER_KILL,
        ENTITY_KILL,
        SIGN_TEXT,
        ITEM_TRANSACTION,
        PLAYER_COMMAND,
        CONTAINER_TRANSACTION,
        UNKNOWN
    }
}
