// Stand-in for Minecraft's WriteView (1.21.6+): where an entity writes its saved values.
package net.minecraft;

// Readable names: the mod never calls these, only the entity stand-ins do.
public interface class_11372 {
    void putString(String key, String value);

    void putInt(String key, int value);

    void putLong(String key, long value);

    void putFloat(String key, float value);

    void putDouble(String key, double value);

    void putBoolean(String key, boolean value);

    /** A child view writing a nested compound under the key. */
    class_11372 get(String key);
}
