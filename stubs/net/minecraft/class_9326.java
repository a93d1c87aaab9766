// Stand-in for Minecraft's ComponentChanges: a stack's data components (id -> JSON value) that differ from the item's defaults.
package net.minecraft;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

public final class class_9326 {
    /** Encodes to a JSON object keyed by component id, e.g. {"minecraft:custom_name":"Bob"}. */
    public static final Codec<class_9326> field_49589 = new Codec<>() {
        @Override
        @SuppressWarnings("unchecked")
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, class_9326 input) {
            // Ignores the ops and always yields the JsonObject, whereas the game's codec encodes
            // through the given ops.
            return DataResult.success((T) input.toJson());
        }

        @Override
        public <T> DataResult<class_9326> parse(DynamicOps<T> ops, T input) {
            if (!(input instanceof JsonObject object)) {
                return DataResult.error(() -> "Not a component map: " + input);
            }
            Map<String, JsonElement> changes = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
                // Any parseable id is accepted and a "!" key fails, unlike the game, which needs a
                // registered component type and reads "!" keys as removals.
                class_2960 id = class_2960.method_12829(entry.getKey());
                if (id == null) {
                    return DataResult.error(() -> "Bad component id: " + entry.getKey());
                }
                changes.put(id.toString(), entry.getValue());
            }
            return DataResult.success(new class_9326(changes));
        }
    };

    private final Map<String, JsonElement> changes;

    /** Changes keyed by full component id ("minecraft:custom_name"); the values are copied. */
    public class_9326(Map<String, JsonElement> changes) {
        Map<String, JsonElement> copy = new LinkedHashMap<>();
        changes.forEach((id, value) -> copy.put(id, value.deepCopy()));
        this.changes = Collections.unmodifiableMap(copy);
    }

    public boolean method_57848() {
        return changes.isEmpty();
    }

    Map<String, JsonElement> changes() {
        return changes;
    }

    private JsonObject toJson() {
        JsonObject json = new JsonObject();
        changes.forEach((id, value) -> json.add(id, value.deepCopy()));
        return json;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof class_9326 patch && patch.changes.equals(changes);
    }

    @Override
    public int hashCode() {
        return changes.hashCode();
    }

    @Override
    public String toString() {
        return toJson().toString();
    }
}
