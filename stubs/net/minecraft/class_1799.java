// Stand-in for Minecraft's ItemStack: an item, a count and the stack's component changes.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

public final class class_1799 implements class_9322 {
    public static final class_1799 field_8037 = new class_1799(null, 0);

    private final class_1792 item;
    private int count;
    private final Map<String, JsonElement> changes = new LinkedHashMap<>();

    public class_1799(class_1935 item, int count) {
        this.item = item == null ? null : item.method_8389();
        this.count = count;
    }

    public class_1792 method_7909() {
        return item == null ? class_1802.AIR : item;
    }

    public int method_7947() {
        return method_7960() ? 0 : count;
    }

    public void method_7939(int count) {
        // The shared empty stack stays empty.
        if (this != field_8037) {
            this.count = count;
        }
    }

    public int method_7914() {
        JsonElement max = changes.get("minecraft:max_stack_size");
        return max instanceof JsonPrimitive number && number.isNumber() ? number.getAsInt() : method_7909().maxCount();
    }

    public boolean method_7960() {
        return this == field_8037 || item == null || item == class_1802.AIR || count <= 0;
    }

    public class_1799 method_7972() {
        if (method_7960()) {
            return field_8037;
        }
        class_1799 copy = new class_1799(item, count);
        changes.forEach((id, value) -> copy.changes.put(id, value.deepCopy()));
        return copy;
    }

    public class_1799 method_46651(int count) {
        class_1799 copy = method_7972();
        copy.method_7939(count);
        return copy;
    }

    public boolean method_31574(class_1792 item) {
        return method_7909() == item;
    }

    public boolean method_31573(class_6862<class_1792> tag) {
        return class_7923.field_41178.isIn(method_7909(), tag);
    }

    public static boolean method_31577(class_1799 left, class_1799 right) {
        if (left.method_7909() != right.method_7909()) {
            return false;
        }
        return left.method_7960() && right.method_7960() || left.changes.equals(right.changes);
    }

    public class_9326 method_57380() {
        return new class_9326(changes);
    }

    public void method_57366(class_9326 patch) {
        patch.changes().forEach((id, value) -> changes.put(id, value.deepCopy()));
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T method_58694(class_9331<? extends T> type) {
        // Answers only the equippable type, read from the item; every other type gives null here,
        // whereas Minecraft returns any component the stack holds, whether patched or an item
        // default.
        return type == class_9334.field_54196 && !method_7960() ? (T) item.equippableComponent() : null;
    }

    /** The stack as saved in block entity data: id, count and its component changes. */
    class_2487 toNbt() {
        class_2487 nbt = new class_2487();
        nbt.method_10582("id", String.valueOf(class_7923.field_41178.method_10221(method_7909())));
        nbt.method_10569("count", method_7947());
        if (!changes.isEmpty()) {
            JsonObject components = new JsonObject();
            changes.forEach(components::add);
            nbt.method_10566("components", toNbt(components));
        }
        return nbt;
    }

    private static class_2520 toNbt(JsonElement json) {
        if (json instanceof JsonObject object) {
            class_2487 compound = new class_2487();
            object.entrySet().forEach(entry -> compound.method_10566(entry.getKey(), toNbt(entry.getValue())));
            return compound;
        }
        if (json.isJsonArray()) {
            class_2499 list = new class_2499();
            json.getAsJsonArray().forEach(element -> list.add(toNbt(element)));
            return list;
        }
        JsonPrimitive primitive = json.isJsonNull() ? new JsonPrimitive("") : json.getAsJsonPrimitive();
        if (primitive.isBoolean()) {
            return new class_2487.Value(primitive.getAsBoolean());
        }
        if (primitive.isNumber()) {
            double value = primitive.getAsDouble();
            // JSON keeps no number type, so whole values within int range become ints and the rest
            // doubles: 2.0 gives 2, while 2.5 and 3e10 stay doubles; Minecraft's codecs write each
            // component's own tag type.
            return new class_2487.Value(value == Math.rint(value) && Math.abs(value) <= Integer.MAX_VALUE ? (Object) (int) value : value);
        }
        return new class_2487.Value(primitive.getAsString());
    }

    @Override
    public String toString() {
        return method_7947() + " " + method_7909();
    }
}
