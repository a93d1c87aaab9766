// Stand-in for Minecraft's NbtCompound: named NBT values with the 1.21.5+ Optional-returning getters.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.regex.Pattern;

public final class class_2487 implements class_2520 {
    private static final Pattern PLAIN_KEY = Pattern.compile("[A-Za-z0-9._+-]+");

    final Map<String, class_2520> entries = new LinkedHashMap<>();

    /**
     * A scalar tag: String, Boolean (a byte tag in the game), Integer, Long, Float or Double.
     * Typed getters match the stored type exactly.
     */
    record Value(Object value) implements class_2520 {
        /**
         * Strings always get double quotes, with only backslash and double quote escaped; the
         * game's SNBT may pick single quotes instead.
         */
        @Override
        public String toString() {
            if (value instanceof String text) {
                return quote(text);
            }
            if (value instanceof Boolean flag) {
                return flag ? "1b" : "0b";
            }
            if (value instanceof Long) {
                return value + "L";
            }
            if (value instanceof Float) {
                return value + "f";
            }
            return value instanceof Double ? value + "d" : String.valueOf(value);
        }
    }

    public class_2487() {
    }

    public boolean method_10545(String key) {
        return entries.containsKey(key);
    }

    public class_2520 method_10580(String key) {
        return entries.get(key);
    }

    public Optional<class_2487> method_10562(String key) {
        return entries.get(key) instanceof class_2487 compound ? Optional.of(compound) : Optional.empty();
    }

    public Optional<String> method_10558(String key) {
        return typed(key, String.class);
    }

    public Optional<Boolean> method_10577(String key) {
        return typed(key, Boolean.class);
    }

    public Optional<Integer> method_10550(String key) {
        return typed(key, Integer.class);
    }

    public Optional<Long> method_10537(String key) {
        return typed(key, Long.class);
    }

    public Optional<Float> method_10583(String key) {
        return typed(key, Float.class);
    }

    public Optional<Double> method_10574(String key) {
        return typed(key, Double.class);
    }

    public int method_10546() {
        return entries.size();
    }

    public boolean method_33133() {
        return entries.isEmpty();
    }

    /** put: returns the element it replaced, or null */
    public class_2520 method_10566(String key, class_2520 element) {
        return entries.put(key, element);
    }

    /** putString */
    public void method_10582(String key, String value) {
        entries.put(key, new Value(value));
    }

    /** putInt */
    public void method_10569(String key, int value) {
        entries.put(key, new Value(value));
    }

    /** putLong */
    public void method_10544(String key, long value) {
        entries.put(key, new Value(value));
    }

    /** putFloat */
    public void method_10548(String key, float value) {
        entries.put(key, new Value(value));
    }

    /** putDouble */
    public void method_10549(String key, double value) {
        entries.put(key, new Value(value));
    }

    /** putBoolean */
    public void method_10556(String key, boolean value) {
        entries.put(key, new Value(value));
    }

    /**
     * The game's numeric getters also convert between number types, so an int asked of a stored
     * long is present there but empty here.
     */
    private <T> Optional<T> typed(String key, Class<T> type) {
        return entries.get(key) instanceof Value tag && type.isInstance(tag.value) ? Optional.of(type.cast(tag.value)) : Optional.empty();
    }

    static String quote(String text) {
        return '"' + text.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("{");
        for (Map.Entry<String, class_2520> entry : entries.entrySet()) {
            if (builder.length() > 1) {
                builder.append(',');
            }
            String key = entry.getKey();
            builder.append(PLAIN_KEY.matcher(key).matches() ? key : quote(key)).append(':').append(entry.getValue());
        }
        return builder.append('}').toString();
    }
}
