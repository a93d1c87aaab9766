// Stand-in for Fabric API's array-backed event: rebuilds the invoker from a copied array on each register.
package net.fabricmc.fabric.impl.base.event;

import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

import net.fabricmc.fabric.api.event.Event;

public final class ArrayBackedEvent<T> extends Event<T> {
    private static final List<ArrayBackedEvent<?>> EVENTS = new CopyOnWriteArrayList<>();

    private final Class<? super T> type;
    private final Function<T[], T> invokerFactory;
    private T[] listeners;

    public ArrayBackedEvent(Class<? super T> type, Function<T[], T> invokerFactory) {
        this.type = Objects.requireNonNull(type);
        this.invokerFactory = Objects.requireNonNull(invokerFactory);
        clear();
        EVENTS.add(this);
    }

    @Override
    public synchronized void register(T listener) {
        T[] next = Arrays.copyOf(listeners, listeners.length + 1);
        next[listeners.length] = Objects.requireNonNull(listener);
        update(next);
    }

    /** Drops every listener of every event, so a new boot in the same JVM starts from none. */
    public static void resetAll() {
        EVENTS.forEach(ArrayBackedEvent::clear);
    }

    @SuppressWarnings("unchecked")
    private synchronized void clear() {
        update((T[]) Array.newInstance(type, 0));
    }

    private void update(T[] next) {
        listeners = next;
        invoker = invokerFactory.apply(next);
    }
}
