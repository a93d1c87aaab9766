// Stand-in for Minecraft's Property: a named block-state property with a fixed list of values.
package net.minecraft;

import java.util.List;
import java.util.Optional;

/**
 * Compares by identity, while Minecraft's Property is equal by name and value type.
 */
public abstract class class_2769<T extends Comparable<T>> {
    private final String name;
    private final List<T> values;

    protected class_2769(String name, List<T> values) {
        this.name = name;
        this.values = List.copyOf(values);
    }

    public String method_11899() {
        return name;
    }

    /** The serialized name of a value, e.g. "north" or "true". */
    public String method_11901(T value) {
        return String.valueOf(value);
    }

    /** All values, the first being the default. */
    public List<T> method_11898() {
        return values;
    }

    /** The value with the serialized name, if any. */
    public Optional<T> method_11900(String text) {
        for (T value : values) {
            if (method_11901(value).equals(text)) {
                return Optional.of(value);
            }
        }
        return Optional.empty();
    }

    @Override
    public String toString() {
        return name;
    }
}
