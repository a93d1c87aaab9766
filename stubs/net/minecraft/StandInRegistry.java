// Stand-in registry (no Minecraft counterpart): keeps values under ids and tags in insertion order.
package net.minecraft;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keeps a registry's values, their ids and their tags in insertion order, and runs bootstrap
 * before each read, so the content classes load lazily on first use; the game instead bootstraps
 * its registries at startup and freezes them afterwards, while here register can still add values
 * at any time.
 */
public final class StandInRegistry<T> implements class_7922<T> {
    private final class_5321<? extends class_2378<T>> key;
    private final Map<class_2960, T> byId = new LinkedHashMap<>();
    private final Map<T, class_2960> ids = new LinkedHashMap<>();
    private final Map<class_2960, Set<T>> tags = new LinkedHashMap<>();

    private static volatile boolean bootstrapped;

    public StandInRegistry(class_5321<? extends class_2378<T>> key) {
        this.key = key;
    }

    /**
     * Loads the content classes in dependency order (fluids, blocks, items, entity types), as the
     * game's bootstrap does, so whichever registry is read first is already complete.
     */
    static void bootstrap() {
        if (bootstrapped) {
            return;
        }
        synchronized (StandInRegistry.class) {
            if (bootstrapped) {
                return;
            }
            bootstrapped = true;
            for (Class<?> content : new Class<?>[] { class_3612.class, class_2246.class, class_1802.class, class_1299.class }) {
                try {
                    Class.forName(content.getName(), true, StandInRegistry.class.getClassLoader());
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    public synchronized <V extends T> V register(String id, V value) {
        class_2960 identifier = class_2960.method_12829(id);
        // A repeated id silently replaces the earlier value here, whereas the game's registry
        // rejects a duplicate key.
        byId.put(identifier, value);
        ids.put(value, identifier);
        return value;
    }

    /** Adds the values to the tag; a tag is bound once something was added to it. */
    @SafeVarargs
    public final synchronized void tag(class_6862<T> tag, T... values) {
        // Tags are filled by code calls here, whereas the game binds tags from data packs when
        // they load.
        tags.computeIfAbsent(tag.id(), id -> new LinkedHashSet<>()).addAll(List.of(values));
    }

    public T get(class_2960 id) {
        bootstrap();
        synchronized (this) {
            return byId.get(id);
        }
    }

    public boolean isIn(T value, class_6862<T> tag) {
        bootstrap();
        synchronized (this) {
            Set<T> members = tags.get(tag.id());
            return members != null && members.contains(value);
        }
    }

    @Override
    public class_2960 method_10221(T value) {
        bootstrap();
        synchronized (this) {
            return ids.get(value);
        }
    }

    @Override
    public boolean method_10250(class_2960 id) {
        bootstrap();
        synchronized (this) {
            return byId.containsKey(id);
        }
    }

    @Override
    public Iterable<class_6880<T>> method_40286(class_6862<T> tag) {
        bootstrap();
        synchronized (this) {
            List<class_6880<T>> entries = new ArrayList<>();
            for (T value : tags.getOrDefault(tag.id(), Set.of())) {
                entries.add(entry(value));
            }
            return entries;
        }
    }

    @Override
    public class_6880.class_6883<T> method_46747(class_5321<T> valueKey) {
        bootstrap();
        synchronized (this) {
            T value = byId.get(valueKey.method_29177());
            if (value == null) {
                throw new IllegalStateException("Missing registry entry " + valueKey);
            }
            return new class_6880.class_6883<>(valueKey, value);
        }
    }

    private class_6880<T> entry(T value) {
        return new class_6880.class_6883<>(class_5321.method_29179(key, ids.get(value)), value);
    }

    public class_5321<? extends class_2378<T>> key() {
        return key;
    }

    @Override
    public Iterator<T> iterator() {
        bootstrap();
        synchronized (this) {
            return new ArrayList<>(byId.values()).iterator();
        }
    }
}
