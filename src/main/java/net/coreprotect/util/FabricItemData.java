/*
 * Converts an item stack's component patch (method_57380, a class_9326) to and from text and
 * checks stacks against such text. serialize encodes the patch to JSON with
 * class_9326.field_49589, then applies URL-safe Base64 without padding behind "json64:".
 * parsePatch and decodeJson read that form back, as well as a "json:" prefix or bare JSON.
 * createStack applies a parsed patch to a fresh stack, and matches rebuilds such a stack to
 * compare. Both encoding and parsing need ops built from the running server's method_30611 lookup;
 * without a server, serialize and parsePatch return null.
 */
package net.coreprotect.util;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import net.coreprotect.CoreProtect;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_5455;
import net.minecraft.class_6903;
import net.minecraft.class_9326;
import net.minecraft.server.MinecraftServer;

/**
 * Stores item data components as JSON64 item-data strings.
 */
public final class FabricItemData {

    private static final Gson GSON = new Gson();
    /**
     * decodeJson recognizes both prefixes, but serialize only ever emits JSON64_PREFIX.
     */
    private static final String JSON64_PREFIX = "json64:";
    private static final String JSON_PREFIX = "json:";

    private FabricItemData() {
    }

    public static String serialize(class_1799 stack) {
        // An empty stack or a null or method_57848 patch gives null rather than an encoded empty
        // patch.
        if (stack == null || stack.method_7960() || stack.method_57380() == null || stack.method_57380().method_57848()) {
            return null;
        }

        class_6903<JsonElement> ops = registryJsonOps();
        if (ops == null) {
            return null;
        }

        // A failed encode leaves result() empty, so null is returned instead of an exception.
        // Padding is dropped here; Java's URL decoder in decodeJson accepts unpadded input.
        return class_9326.field_49589.encodeStart(ops, stack.method_57380())
                .result()
                .map(GSON::toJson)
                .map(json -> JSON64_PREFIX + Base64.getUrlEncoder().withoutPadding().encodeToString(json.getBytes(StandardCharsets.UTF_8)))
                .orElse(null);
    }

    /**
     * Blank, undecodable or unparseable itemData leaves the stack unpatched instead of failing.
     */
    public static class_1799 createStack(class_1792 item, int count, String itemData) {
        if (item == null || count <= 0) {
            return class_1799.field_8037;
        }

        // The stack starts at 1 and is sized only after patching, so the limit from method_7914
        // reflects the patched stack.
        class_1799 stack = new class_1799(item, 1);
        class_9326 patch = parsePatch(itemData);
        if (patch != null && !patch.method_57848()) {
            try {
                stack.method_57366(patch);
            } catch (RuntimeException ignored) {
                return class_1799.field_8037;
            }
        }
        // Clamps the count, e.g. a requested count of 100 with a method_7914 of 64 gives 64.
        stack.method_7939(Math.min(count, stack.method_7914()));
        return stack;
    }

    /**
     * Blank itemData matches any non-empty stack. Decodable data is compared by rebuilding a
     * one-item stack of the same item and using method_31577.
     */
    public static boolean matches(class_1799 stack, String itemData) {
        if (stack == null || stack.method_7960()) {
            return false;
        }
        if (itemData == null || itemData.isBlank()) {
            return true;
        }

        class_9326 patch = parsePatch(itemData);
        if (patch != null) {
            class_1799 expected = createStack(stack.method_7909(), 1, itemData);
            return !expected.method_7960() && class_1799.method_31577(stack, expected);
        }

        class_9326 stackPatch = stack.method_57380();
        if (stackPatch == null || stackPatch.method_57848()) {
            return false;
        }

        String serialized = serialize(stack);
        // Fallback for text that decodeJson cannot read: the raw string must equal the patch's
        // toString() or serialize's output.
        return itemData.equals(stackPatch.toString()) || itemData.equals(serialized);
    }

    private static class_9326 parsePatch(String itemData) {
        if (itemData == null || itemData.isBlank()) {
            return null;
        }

        // Trimming lets surrounding whitespace pass the prefix checks in decodeJson.
        String json = decodeJson(itemData.trim());
        if (json == null || json.isBlank()) {
            return null;
        }

        class_6903<JsonElement> ops = registryJsonOps();
        if (ops == null) {
            return null;
        }

        try {
            // Malformed JSON throws from JsonParser, and an invalid patch gives an empty result.
            // Both become null.
            return class_9326.field_49589.parse(ops, JsonParser.parseString(json)).result().orElse(null);
        } catch (RuntimeException ignored) {
            return null;
        }
    }

    private static String decodeJson(String itemData) {
        if (itemData.startsWith(JSON64_PREFIX)) {
            try {
                // Bad Base64 throws IllegalArgumentException, which is turned into null. The bytes
                // are read as UTF-8 to mirror serialize.
                byte[] decoded = Base64.getUrlDecoder().decode(itemData.substring(JSON64_PREFIX.length()));
                return new String(decoded, StandardCharsets.UTF_8);
            } catch (IllegalArgumentException ignored) {
                return null;
            }
        }
        if (itemData.startsWith(JSON_PREFIX)) {
            return itemData.substring(JSON_PREFIX.length());
        }
        // Bare JSON objects or arrays pass through unchanged. Any other text returns null, which
        // sends matches to its string comparison.
        if (itemData.startsWith("{") || itemData.startsWith("[")) {
            return itemData;
        }
        return null;
    }

    /**
     * Returns null if the plugin instance, its server or the lookup is missing at any step.
     */
    private static class_6903<JsonElement> registryJsonOps() {
        CoreProtect plugin = CoreProtect.getInstance();
        MinecraftServer server = plugin == null ? null : plugin.server();
        class_5455.class_6890 registryLookup = server == null ? null : server.method_30611();
        return registryLookup == null ? null : class_6903.method_46632(JsonOps.INSTANCE, registryLookup);
    }
}
